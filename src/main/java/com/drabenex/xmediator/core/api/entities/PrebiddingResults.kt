/*
 * Holds the prebid outcome of each bidder: a success whose eCPM and latency may be absent, or a
 * failure with an error.
 */
package com.drabenex.xmediator.core.api.entities

/**
 * The bids gathered before a waterfall request.
 */
class PrebiddingResults(val results: List<PrebidResult>)

sealed class PrebidResult {
    abstract val bidderId: String

    data class Success(override val bidderId: String, val ecpm: Float?, val latencyInMillis: Long?) : PrebidResult()

    data class Failure(override val bidderId: String, val error: InstanceError) : PrebidResult()
}
