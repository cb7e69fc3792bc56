/*
 * Converts a load result's per-instance outcomes into an array of InstanceDto, one per instance,
 * in list order, with JvmName exposing the functions to Java as InstanceDtoKt. Each outcome is
 * matched by its kind, tagged with a result code and passed with its instance information to one
 * shared builder, which leaves unset fields null.
 */
@file:JvmName("InstanceDtoKt")

package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.android.xmediator.unityproxy.dto.InstanceDto.Companion.RESULT_FAILURE
import com.drabenex.android.xmediator.unityproxy.dto.InstanceDto.Companion.RESULT_SUCCESS
import com.drabenex.android.xmediator.unityproxy.dto.InstanceDto.Companion.RESULT_UNUSED
import com.drabenex.xmediator.core.api.entities.InstanceInformation
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult

fun LoadResult.toInstancesDtoArray(): Array<InstanceDto> =
    instances.map { waterfallInstanceResult ->
        waterfallInstanceResult.toInstanceDto()
    }.toTypedArray()

/**
 * Failure and Success both turn the latency into whole milliseconds, dropping any fraction; only
 * Failure sets an error and only Success a creativeId, while Unused leaves latency, creativeId and
 * error all null.
 */
private fun InstanceResult.toInstanceDto(): InstanceDto =
    when (this) {
        is InstanceResult.Failure ->
            buildInstanceDto(
                result = RESULT_FAILURE,
                information = this.information,
                latency = this.latencyInMillis.inWholeMilliseconds,
                error = this.error.toInstanceErrorDto()
            )
        is InstanceResult.Success -> buildInstanceDto(
            result = RESULT_SUCCESS,
            information = this.information,
            latency = this.latencyInMillis.inWholeMilliseconds,
            creativeId = this.creativeId
        )
        is InstanceResult.Unused -> buildInstanceDto(
            result = RESULT_UNUSED,
            information = this.information,
        )
    }

/**
 * Copies id, name, classname and ecpm from the information unchanged.
 */
private fun buildInstanceDto(
    result: Int,
    information: InstanceInformation,
    latency: Long? = null,
    creativeId: String? = null,
    error: InstanceErrorDto? = null
) = InstanceDto(
    result = result,
    id = information.id,
    name = information.name,
    classname = information.classname,
    ecpm = information.ecpm,
    latency = latency,
    creativeId = creativeId,
    error = error
)
