/*
 * Success gives code 0 with the bidder, the eCPM and the latency in milliseconds, and no error.
 * Failure gives -1 with the bidder, a null eCPM and latency, and the converted error.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.PrebidResult

class PrebidResultDto(
    val result: Int,
    val bidderId: String,
    val ecpm: Float?,
    val latency: Long?,
    val error: InstanceErrorDto?
) {
    companion object {
        const val RESULT_FAILURE = -1
        const val RESULT_SUCCESS = 0
    }
}

fun PrebidResult.toPrebidResultDto() =
    when (this) {
        is PrebidResult.Success -> PrebidResultDto(PrebidResultDto.RESULT_SUCCESS, bidderId, ecpm, latencyInMillis, null)
        is PrebidResult.Failure -> PrebidResultDto(PrebidResultDto.RESULT_FAILURE, bidderId, null, null, error.toInstanceErrorDto())
    }
