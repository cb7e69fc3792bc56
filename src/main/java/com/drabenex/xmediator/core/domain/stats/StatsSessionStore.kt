/*
 * Holds in-memory statistics for one session, tagged with a random UUID made per instance. It
 * keeps per-placement eCPMs, per-placement request counts, recent request round-trip latencies and
 * initialized networks with their init times. Concurrent collections let callers on different
 * threads read and write, and the averages stay null until data exists.
 */
package com.drabenex.xmediator.core.domain.stats

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

class StatsSessionStore {
    private val placementIdEcpmsMap = ConcurrentHashMap<String, ConcurrentLinkedQueue<Float>>()
    private val initializedNetworks = ConcurrentHashMap<String, Long>()
    private val roundTripLatencies = ConcurrentLinkedQueue<Long>()
    private val placementIdRequestsCount = ConcurrentHashMap<String, AtomicInteger>()

    val sessionId = UUID.randomUUID().toString()

    fun addSuccessEcpm(placementId: String, ecpm: Float) {
        val queue = placementIdEcpmsMap.getOrPut(placementId) { ConcurrentLinkedQueue() }
        queue.add(ecpm)
        queue.keepLastFloat(count = 100)
    }

    fun addRequestRoundTripLatency(latency: Long) {
        roundTripLatencies.offer(latency)
        // Keep only the last 10 latencies
        roundTripLatencies.keepLastLong(10)
    }

    fun addInitializedNetwork(network: String, rtt: Long = 0) {
        initializedNetworks[network] = rtt
    }

    fun incrementRequestCount(placementId: String) {
        // putIfAbsent never replaces an existing counter, so concurrent first calls share one
        // AtomicInteger and no increment is lost.
        placementIdRequestsCount.putIfAbsent(placementId, AtomicInteger(0))
        placementIdRequestsCount[placementId]?.incrementAndGet()
    }

    fun getRequestCount(placementId: String): Int? = placementIdRequestsCount[placementId]?.get()

    fun getAverageRequestRoundTripLatency(): Long? {
        return if (roundTripLatencies.isEmpty()) null
        else roundTripLatencies.average().toLong()
    }

    fun getAverageInitRoundTripLatency(): Long? {
        // Averages every stored init time, including the default 0, then truncates: times 100 and
        // 0 give 50, and times 100 and 101 give 100.
        return if (initializedNetworks.isEmpty()) null
        else initializedNetworks.values.average().toLong()
    }

    fun getInitializedNetworks(): List<String> {
        return initializedNetworks.keys.toList()
    }

    fun getInitializedNetworksDetailed(): Map<String, Long> {
        // Returns the backing map itself, not a copy, so callers see later additions.
        return initializedNetworks
    }

    fun getSuccessEcpms(placementId: String): List<Float> {
        return placementIdEcpmsMap[placementId]?.toList() ?: emptyList()
    }

}
