/*
 * Links waterfall results to the local stats store. The closure writes a successful result row
 * stamped with the current time and session counter, then recomputes the placement's historic map.
 * Two queue helpers trim from the head to keep the newest entries. Two list helpers turn stored
 * networks into maps, the second also adding each network's session counter.
 */
package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.infrastructure.room.WaterfallNetwork
import com.drabenex.xmediator.core.infrastructure.room.WaterfallResultEntity
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope

/**
 * The result of a waterfall that filled: the winning network, its eCPM and how long it took.
 */
data class StatsWaterfallResult(
    val placementId: String,
    val adType: String,
    val network: String,
    val cpm: Float,
    val latency: Long,
) {
    val ecpm: Float get() = cpm
}

internal class StatsLocalStoreAddWaterfallResultClosure(
    private val statsWaterfallResult: StatsWaterfallResult,
    private val statsLocalStore: StatsLocalStore,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        statsLocalStore.waterfallResultsDao.addResult(
            WaterfallResultEntity(
                placementId = statsWaterfallResult.placementId,
                type = statsWaterfallResult.adType,
                network = statsWaterfallResult.network,
                ecpm = statsWaterfallResult.cpm,
                latency = statsWaterfallResult.latency,
                success = true,
                timeToShow = statsLocalStore.timeProvider.nowInMilliseconds(),
                sessionCounter = statsLocalStore.currentSession.get(),
            )
        )
        statsLocalStore.calculateHistoricMap(statsWaterfallResult.placementId)
    }
}

fun ConcurrentLinkedQueue<Float>.keepLastFloat(count: Int) {
    // Drops the oldest entries from the head. With 7 entries and a count of 5, two polls leave the
    // newest 5.
    while (size > count) poll()
}

fun ConcurrentLinkedQueue<Long>.keepLastLong(count: Int) {
    while (size > count) poll()
}

internal fun List<WaterfallNetwork>.getSessionNetworkMap(): List<Map<String, Any>> =
    map { mapOf("network" to it.network, "ecpm" to it.ecpm) }

internal fun List<WaterfallNetwork>.getPreviousSessionNetworkMap(): List<Map<String, Any>> =
    map { mapOf("network" to it.network, "ecpm" to it.ecpm, "session" to it.sessionCounter) }
