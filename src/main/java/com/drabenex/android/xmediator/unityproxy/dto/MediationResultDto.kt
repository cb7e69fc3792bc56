/*
 * The networks' initialization outcomes, as DTOs for Unity.
 */
package com.drabenex.android.xmediator.unityproxy.dto

class MediationResultDto(
    val networks: Array<NetworkInitResultDto>
)
