/*
 * Records one impression in the local stats store when invoked as a suspend function; the
 * coroutine scope argument is ignored.
 */
package com.drabenex.xmediator.core.domain.stats

import kotlinx.coroutines.CoroutineScope

internal class StatsLocalStoreAddImpressionDetailsClosure(
    private val statsImpressionDetails: StatsImpressionDetails,
    private val statsLocalStore: StatsLocalStore,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Time and session are read when invoked, not when constructed, so a delayed run gets the
        // later values.
        val impressionDetailsEntity =
            statsImpressionDetails.toImpressionDetailsEntity(
                timestamp = statsLocalStore.timeProvider.nowInMilliseconds(),
                sessionCounter = statsLocalStore.currentSession.get()
            )
        statsLocalStore.waterfallResultsDao.addImpression(impressionDetailsEntity)
    }
}
