package com.drabenex.xmediator.core.domain.stats

import kotlinx.coroutines.CoroutineScope

internal class StatsLocalStoreAddImpressionDetailsClosure2(
    private val statsWaterfallResult: StatsImpressionDetails,
    private val statsLocalStore: StatsLocalStore,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val impressionDetailsEntity =
            statsWaterfallResult.toImpressionDetailsEntity(
                timestamp = statsLocalStore.timeProvider.nowInMilliseconds(),
                sessionCounter = statsLocalStore.currentSession.get()
            )
        statsLocalStore.waterfallResultsDao.addImpression(impressionDetailsEntity)
    }
}
