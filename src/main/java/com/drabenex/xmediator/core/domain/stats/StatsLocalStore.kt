/*
 * Keeps local ad statistics per placement in a Room-backed DAO. Waterfall results and impression
 * details are written on the given coroutine context, and read back as eCPM stat maps, CPM lists
 * per session, elapsed times and time-to-show estimates. A store exists only when the local stats
 * toggle is on. Construction seeds the session counter asynchronously from the last stored
 * session. Historic stats are cached per placement, and start prunes rows older than the maximum
 * history window.
 */
package com.drabenex.xmediator.core.domain.stats

import android.content.Context
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.room.ImpressionDetails
import com.drabenex.xmediator.core.infrastructure.room.WaterfallResultsDao
import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * getEpochHoursFromNow receives a number of hours, and its result is passed as the epochLimit for
 * deletes and eCPM queries.
 */
class StatsLocalStore private constructor(
    database: XMediatorDatabase,
    private val coroutineContext: CoroutineContext,
    private val getEpochHoursFromNow: (Int) -> Long,
    internal val timeProvider: TimeProvider = DIComponent.standardClockTimeProvider
) {

    companion object {
        /**
         * Returns null when statsLocalEnabled is false, so every caller must handle a missing
         * store. The defaults use the database singleton and the IO dispatcher.
         */
        fun createInstance(
            context: Context,
            database: XMediatorDatabase = XMediatorDatabase.getInstance(context),
            coroutineDispatchers: CoroutineContext = CoroutineDispatchers().io,
            getEpochHoursFromNow: (Int) -> Long = StatsLocalStoreCompanionCreateInstanceClosure
        ): StatsLocalStore? = if (XMediatorToggles.statsLocalEnabled) {
            StatsLocalStore(
                database = database,
                coroutineContext = coroutineDispatchers,
                getEpochHoursFromNow = getEpochHoursFromNow
            )
        } else {
            null
        }
    }

    /**
     * Holds 0 until the init coroutine has read the DAO, so queries that run before that finishes
     * use session 0.
     */
    internal val currentSession: AtomicLong = AtomicLong(0L)
    internal val waterfallResultsDao: WaterfallResultsDao = database.waterfallResultDao()

    /**
     * Per-placement cache of the "hist_" stats maps. getAdStats fills an entry only on a miss, and
     * calculateHistoricMap overwrites it.
     */
    private val cachedMap = ConcurrentHashMap<String, Map<String, Any>>()

    init {
        // The current session follows the last stored one, or starts at 0
        CoroutineScope(coroutineContext).launch {
            val lastSessionCount = waterfallResultsDao.getLastSessionCount()
            // For example, a last stored session of 4 gives 5, and an empty table (null) gives -1
            // + 1 = 0.
            currentSession.set((lastSessionCount ?: -1L) + 1)
        }
    }

    suspend fun start() {
        withContext(coroutineContext) {
            deleteOutdatedResults()
        }
    }

    private suspend fun deleteOutdatedResults() {
        // Uses maxHistoryHours, which is separate from the historyHours window that
        // getHistoricStatsMap uses for the stats.
        val maxHistoryHours = SessionParamsRepositoryDefault.statsParams.maxHistoryHours
        val oldestDate = getEpochHoursFromNow.invoke(maxHistoryHours)
        waterfallResultsDao.deleteOutdatedResults(epochLimit = oldestDate)
        waterfallResultsDao.deleteOutdatedImpression(epochLimit = oldestDate)
    }

    suspend fun addWaterfallResult(statsWaterfallResult: StatsWaterfallResult) {
        withContext(coroutineContext, StatsLocalStoreAddWaterfallResultClosure(statsWaterfallResult, this))
    }

    suspend fun addImpressionDetails(statsImpressionDetails: StatsImpressionDetails) {
        withContext(coroutineContext, StatsLocalStoreAddImpressionDetailsClosure(statsImpressionDetails, this))
    }

    suspend fun getAdStats(placementId: String): Map<String, Any> {
        // A hit returns the cached map unchanged. A miss computes the map on the caller's context,
        // without switching to coroutineContext, and then stores it.
        return cachedMap[placementId] ?: getHistoricStatsMap(placementId).also {
            cachedMap[placementId] = it
        }
    }

    suspend fun getSessionCpm(
        placementId: String,
        maxRecords: Int = 3
    ): List<Map<String, Any>> {
        return withContext(coroutineContext) {
            val lifecycleCount = waterfallResultsDao.getLifecycleCount(
                currentSession.get(),
                placementId
            )
            // A null lifecycle count counts as 0, so a placement with no lifecycles in the current
            // session returns an empty list and skips the results query.
            if ((lifecycleCount ?: 0) < 1) return@withContext emptyList()

            val items = waterfallResultsDao.getResultsCurrentSessions(
                placementId,
                currentSession.get(),
                maxRecords
            )
            items.getSessionNetworkMap()
        }
    }

    suspend fun getLastCpms(
        placementId: String,
        maxRecords: Int
    ): List<Map<String, Any>> {
        return withContext(coroutineContext) {
            val resultItems = waterfallResultsDao.getLastResults(
                placementId,
                maxRecords
            )
            resultItems.getSessionNetworkMap()
        }
    }

    suspend fun getPreviousSessionCpm(
        placementId: String,
        maxSessions: Int = 3
    ): List<Map<String, Any>> {
        return withContext(coroutineContext) {
            val map = waterfallResultsDao.getResultsPreviousSessions(
                placementId,
                currentSession.get(),
                maxSessions
            ).getPreviousSessionNetworkMap()
            val sessions = map.size
            // subList needs an end no greater than the size. For example, with maxSessions 3, five
            // sessions give the first 3 and two sessions give both.
            if (sessions > 0) map.subList(0, min(maxSessions, sessions)) else emptyList()
        }
    }

    /**
     * Returns null when no last-call timestamp exists. Otherwise it returns now minus that
     * timestamp in milliseconds, for example 10000 - 7500 = 2500.
     */
    suspend fun getElapsedTime(placementId: String): Long? {
        return waterfallResultsDao.getTimestampLastCall(placementId)?.let {
            timeProvider.nowInMilliseconds() - it
        }
    }

    internal suspend fun calculateHistoricMap(placementId: String) {
        withContext(coroutineContext) {
            cachedMap[placementId] = getHistoricStatsMap(placementId)
        }
    }

    private suspend fun getHistoricStatsMap(placementId: String): Map<String, Any> {
        val historyHours = SessionParamsRepositoryDefault.statsParams.historyHours
        val oldestDate = getEpochHoursFromNow.invoke(historyHours)

        // Only eCPMs newer than the historyHours limit are counted. They are converted to Float,
        // and the stats map keys get the "hist_" prefix.
        val historicCpms = waterfallResultsDao.getEcpmsById(
            placementId = placementId,
            epochLimit = oldestDate
        ).map { it.toFloat() }

        return historicCpms.toEcpmStatsMap("hist_")
    }

    suspend fun getTotalTimeToShow(adType: AdType): Long {
        val lastTwoImpressions = waterfallResultsDao.getLastTwoImpression(adType.value)
        // The first element is taken as the most recent impression. With no impressions its time
        // to show is 0.
        val lastTimeToShow = lastTwoImpressions.firstOrNull()?.timeToShow ?: 0

        // For example, a time to show of 800 plus a latency of 1200 gives 2000.
        return lastTimeToShow + getMaxLatency(lastTwoImpressions)
    }

    private suspend fun getMaxLatency(lastTwoImpressions: List<ImpressionDetails>): Long {

        // With fewer than two impressions there is no interval between them to measure, so the
        // latency adds nothing.
        if (lastTwoImpressions.size < 2) {
            return 0
        } else {
            val afterLastImpression = lastTwoImpressions.first()
            val beforeLastImpression = lastTwoImpressions.last()
            // Queries latency between the older and the newer impression timestamps, for the newer
            // impression's type. A null result becomes 0.
            val latency = waterfallResultsDao.getLatencies(
                beforeLastImpression.timestamp,
                afterLastImpression.timestamp,
                afterLastImpression.type
            )
            return latency ?: 0
        }
    }
}
