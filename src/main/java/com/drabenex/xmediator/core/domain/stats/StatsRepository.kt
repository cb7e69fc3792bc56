/*
 * Declares how session statistics are recorded and read. They cover request counts, request and
 * network-init latencies, initialized networks, waterfall results and impression details. It also
 * declares a suspending read of per-placement ad stats as a key-to-value map.
 */
package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

interface StatsRepository {

    fun initLocalStore()

    fun incrementRequestCount(placementId: String)

    fun addRequestRoundTripLatency(latency: Long)

    fun addInitializedNetwork(name: String, rtt: Long)

    val requestNetworkLatency: Long

    val initNetworkLatency: Long

    val networks: List<String>

    val networksDetailed: Map<String, Long>

    fun addWaterfallResult(statsWaterfallResult: StatsWaterfallResult)

    fun addImpressionDetails(statsImpressionDetails: StatsImpressionDetails)

    suspend fun getAdStats(placementId: String, adType: AdType): Map<String, Any>
}
