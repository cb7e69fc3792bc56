/*
 * Gathers ad mediation statistics from two sources: an in-memory session store that is updated at
 * once, and an optional persistent local store that is read and written on a coroutine scope.
 * Writes to the local store are launched and never awaited, each wrapped in safeCall, so failures
 * there don't reach callers. getAdStats merges both sources into one map keyed by stat name. The
 * local store stays null until the constructor or initialize supplies one, and every call on it is
 * null-safe, so until then only session data is reported.
 */
package com.drabenex.xmediator.core.domain.stats

import android.content.Context
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.key
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.safeCall
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class StatsRepositoryDefault(
    coroutineContext: CoroutineContext = CoroutineDispatchers().io,
    private var localStore: StatsLocalStore? = null
) : StatsRepository {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and the later writes that
     * share it.
     */
    private val scope = CoroutineScope(SupervisorJob() + coroutineContext)

    private val sessionStore = StatsSessionStore()

    internal fun initialize(context: Context) {
        // Replaces any store passed to the constructor; launched work reads localStore when it
        // runs, so pending writes go to this new store.
        localStore = StatsLocalStore.createInstance(context)
    }

    override fun addWaterfallResult(statsWaterfallResult: StatsWaterfallResult) {
        // The session eCPM is recorded before the persistent write is launched, so a getAdStats
        // call made right after already sees it.
        sessionStore.addSuccessEcpm(statsWaterfallResult.placementId, statsWaterfallResult.ecpm)
        scope.launch {
            safeCall {
                localStore?.addWaterfallResult(statsWaterfallResult)
            }
        }
    }

    override fun addRequestRoundTripLatency(latency: Long) {
        sessionStore.addRequestRoundTripLatency(latency)
    }

    override fun addInitializedNetwork(
        name: String,
        rtt: Long
    ) {
        sessionStore.addInitializedNetwork(name, rtt)
        // The network list is read after the add above, so the published property includes the
        // network just registered.
        val key = CustomKey.NETWORK_READY.key() to networks
        DeviceProperties.addCustomProperty(
            property = key,
            infoLevel = InfoLevel.LOW
        )
    }

    override fun incrementRequestCount(placementId: String) {
        sessionStore.incrementRequestCount(placementId)
    }

    /**
     * Later puts overwrite earlier ones, so local-store entries replace session eCPM entries with
     * the same key. Each optional entry is left out when its lookup returns null.
     */
    override suspend fun getAdStats(placementId: String, adType: AdType): Map<String, Any> =
        withContext(scope.coroutineContext) {
            val result = mutableMapOf<String, Any>()

            result.putAll(sessionStore.getSuccessEcpms(placementId).toEcpmStatsMap())
            safeCall {
                localStore?.getAdStats(placementId)?.let {
                    result.putAll(it)
                }
            }
            // Holds -1 when no request latency has been recorded yet.
            result[CustomKey.ROUND_TRIP_LATENCY.key()] = requestNetworkLatency
            getSessionCpms(placementId)?.let {
                result["session_cpms"] = it
            }
            getPreviousSessionCpms(placementId)?.let {
                result["previous_session_cpms"] = it
            }
            getLastFourCpms(placementId)?.let {
                result["last_four_cpms"] = it
            }
            getTotalTimeToShow(adType)?.let {
                result["total_time_to_show"] = it
            }
            safeCall {
                localStore?.getElapsedTime(placementId)?.let {
                    result["time_since_last_ad"] = it
                }
            }

            sessionStore.getRequestCount(placementId)?.let {
                result["request_count"] = it
            }

            result[CustomKey.SESSION_ID.key()] = sessionStore.sessionId

            result
        }

    /**
     * When the toggle is off this returns null without touching the store, so getAdStats omits
     * total_time_to_show.
     */
    private suspend fun getTotalTimeToShow(adType: AdType): Long? =
        if (!XMediatorToggles.isBudgetDynamicStatsEnabled()) null
        else withContext(scope.coroutineContext) {
            safeCall {
                localStore?.getTotalTimeToShow(adType)
            }
        }

    private suspend fun getLastFourCpms(placementId: String): List<Map<String, Any>>? =
        withContext(scope.coroutineContext) {
            safeCall {
                // The count 4 matches the last_four_cpms key this result is stored under.
                localStore?.getLastCpms(placementId, 4)
            }
        }

    private suspend fun getSessionCpms(placementId: String): List<Map<String, Any>>? =
        withContext(scope.coroutineContext) {
            safeCall {
                localStore?.getSessionCpm(placementId)
            }
        }

    private suspend fun getPreviousSessionCpms(placementId: String): List<Map<String, Any>>? =
        withContext(scope.coroutineContext) {
            safeCall {
                localStore?.getPreviousSessionCpm(placementId)
            }
        }

    override val networks: List<String>
        get() = sessionStore.getInitializedNetworks()

    override val networksDetailed: Map<String, Long>
        get() = sessionStore.getInitializedNetworksDetailed()

    override val requestNetworkLatency: Long
        get() = sessionStore.getAverageRequestRoundTripLatency() ?: -1

    override val initNetworkLatency: Long
        get() = sessionStore.getAverageInitRoundTripLatency() ?: -1

    override fun initLocalStore() {
        // Does nothing unless a local store is already set by the constructor or initialize.
        scope.launch {
            safeCall {
                localStore?.start()
            }
        }
    }

    override fun addImpressionDetails(statsImpressionDetails: StatsImpressionDetails) {
        scope.launch {
            safeCall {
                localStore?.addImpressionDetails(statsImpressionDetails)
            }
        }
    }
}
