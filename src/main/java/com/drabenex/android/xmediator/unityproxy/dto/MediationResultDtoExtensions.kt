/*
 * Wraps each network's init result, converted to its DTO in list order, as an array in a
 * MediationResultDto.
 */
@file:JvmName("MediationResultDtoKt")

package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.MediationResult

fun MediationResult.toMediationResultDto() =
    MediationResultDto(
        this.networks.map { it.toNetworkInitResultDto() }.toTypedArray()
    )
