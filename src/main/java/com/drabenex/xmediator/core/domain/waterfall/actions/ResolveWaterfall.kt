/*
 * Resolves an ad waterfall for one placement. It counts the request, fetches the waterfall
 * configuration from the repository using the bid results and current stats, then loads instances
 * through the instance resolver. When the fast-first-impression toggle is on and the waterfall
 * lists fast instances, those are tried first. A fast fill is returned at once, while the basic
 * list keeps loading in a background coroutine that later updates the same WaterfallLoaded and
 * reports a new load result. Otherwise the basic list is resolved in the caller's coroutine, and
 * consumed() can cut the background work short.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.stats.AdStatsKeys
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.stats.StatsWaterfallResult
import com.drabenex.xmediator.core.domain.tracking.NotifierService
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequestFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.request.getImpressionTimeout
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallConsumedListener
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The default instanceResolver is built from the same timeProvider, adapterLoader and uuid given
 * here, so timing and loading match the rest of the class unless a resolver is injected.
 */
internal class ResolveWaterfall(
    private val placementId: String,
    private val waterfallRequestFactory: WaterfallRequestFactory,
    private val repository: WaterfallRepository,
    private val adapterLoader: AdapterLoader,
    private val dispatchers: CoroutineDispatchers,
    private val timeProvider: TimeProvider,
    private val statsRepository: StatsRepository,
    internal val uuid: String,
    private val notifierService: NotifierService,
    private val shouldPopulateExtras: Boolean,
    private val adType: AdType,
    private val instanceResolver: WaterfallInstanceResolver = WaterfallInstanceResolver(
        timeProvider,
        adapterLoader,
        uuid
    ),
    private val notifierEcpmService: NotifiedEcpmService = NotifiedEcpmService(),
    private val toggles: XMediatorToggles = XMediatorToggles
) : ResolveWaterfallInterface, WaterfallConsumedListener {

    /**
     * Assigned only on the fast-fill path; on the basic path it stays null, so consumed() does
     * nothing there.
     */
    private var jobSecondInstances: Job? = null
    /**
     * Also set only on the fast-fill path, before the background job starts, so both the job and
     * consumed() act on the result the caller already holds.
     */
    private var waterfallLoaded: WaterfallLoaded? = null
    /**
     * The SupervisorJob keeps a failing background job from cancelling the scope, and the scope is
     * not tied to the caller, so the basic resolve outlives invoke().
     */
    private val coroutineScope =
        CoroutineScope(SupervisorJob() + dispatchers.IO)
    /**
     * Overwritten by every invoke() and read later by request building and by each load result,
     * including those built in the background job.
     */
    private var customProperties: CustomProperties = CustomProperties()

    //1. Request waterfall
    override suspend operator fun invoke(
        bidResults: BidResult,
        customProperties: CustomProperties
    ): Either<out WaterfallFailure, WaterfallLoaded> {
        // Must be assigned before fetching, because createWaterfallRequest reads this field rather
        // than the parameter.
        this.customProperties = customProperties
        // Incremented before the stats are read, so the stats sent with the request already count
        // this request.
        statsRepository.incrementRequestCount(placementId)
        val stats = statsRepository.getAdStats(placementId, adType)
        return fetchWaterfallConfigurations(bidResults, stats)
            .handleFetchWaterfallConfigurationResult()
    }

    private suspend fun fetchWaterfallConfigurations(
        bidResults: BidResult,
        stats: Map<String, Any>
    ): Either<WaterfallFailure.RequestError, Waterfall> = withContext(dispatchers.IO) {
        val request = createWaterfallRequest(bidResults, stats)
        // The round-trip latency covers only repository.find and is recorded whether the lookup
        // succeeds or fails.
        val startTimeInMillis = timeProvider.nowInMilliseconds()
        val either = repository.find(request)
        statsRepository.addRequestRoundTripLatency(
            timeProvider.nowInMilliseconds() - startTimeInMillis
        )
        // A repository error is wrapped as RequestError; a found Waterfall passes through
        // unchanged.
        return@withContext when (either) {
            is Either.Error -> WaterfallFailure.RequestError(either.error).error()
            is Either.Success -> either.value.success()
        }
    }

    //2. Handle waterfall config (error) or resolve
    private suspend fun Either<WaterfallFailure.RequestError, Waterfall>.handleFetchWaterfallConfigurationResult() =
        when (this) {
            is Either.Success -> resolveWaterfall(this.value)
            is Either.Error -> this.error.error()
        }

    //3. Init resolve
    private suspend fun resolveWaterfall(waterfall: Waterfall) =
        withContext(dispatchers.computation) {
            // Logged once per resolved waterfall, before any instance is loaded.
            initResolveWaterfallLogs(waterfall, waterfall.fastImpressionInstances)
            //4. Fast first impression or basic waterfall
            return@withContext resolveAllInstances(waterfall)
        }

    //4. Fast first impression or basic waterfall
    private suspend fun resolveAllInstances(waterfall: Waterfall): Either<out WaterfallFailure, WaterfallLoaded> {
        val fastImpressionInstances = waterfall.fastImpressionInstances
        // A fast list that is null or empty, or the toggle being off, goes straight to the basic
        // path; the non-null assertion below holds because of the isNullOrEmpty check.
        return if (toggles.isFastFirstImpressionEnabled() && fastImpressionInstances.isNullOrEmpty().not()) {
            //5. Fast first impression waterfall
            val instancesResultFast = resolveFastInstances(waterfall, fastImpressionInstances!!)
            //6.1 Handle waterfall fast result
            val instanceFastLoadable = instancesResultFast.loadable
            // A null loadable means no fast instance filled; the fast results are then handed to
            // the basic path so its load result lists them as FAST extra instances.
            if (instanceFastLoadable == null) {
                // if no fill in fast impression, trigger basic waterfall
                resolveWaterfallBasic(waterfall, instancesResultFast)
            } else {
                handleWaterfallFastSuccess(
                    waterfall,
                    instancesResultFast,
                    instanceFastLoadable
                )
            }
        } else {//6.2 Handle waterfall basic path result
            resolveWaterfallBasic(waterfall)
        }
    }

    //5. Fast first impression waterfall
    private suspend fun resolveFastInstances(
        waterfall: Waterfall,
        fastImpressionInstances: List<WaterfallAdapterConfiguration>
    ) = instanceResolver.resolve(waterfall, fastImpressionInstances)

    //6.1 Handle waterfall fast result
    private suspend fun handleWaterfallFastSuccess(
        waterfall: Waterfall,
        instancesResultFast: WaterfallInstancesResult,
        instanceFastLoadable: Loadable
    ): Either<out WaterfallFailure, WaterfallLoaded> {
        // Built with FAST as the main type and no basic results yet, because the basic list has
        // not started.
        val loadResult = createMainFastLoadResult(
            waterfall,
            instancesResultFast
        )
        // Only this fast-path result gets the class as its consumed listener, which lets
        // consumed() stop the background resolve.
        val waterfallLoadedFast = WaterfallLoaded(
            instanceFastLoadable,
            loadResult,
            this
        )
        this.waterfallLoaded = waterfallLoadedFast
        //7. basic waterfall on background
        launchResolveWaterfallBasicOnBackground(
            waterfall,
            instancesResultFast,
            instanceFastLoadable,
        )
        // No load result is sent to notifierService here; the background job, or consumed(), sends
        // one once the basic list ends or is stopped.
        return waterfallLoadedFast.success()
    }

    //6.2 Handle waterfall basic path result
    private suspend fun resolveWaterfallBasic(
        waterfall: Waterfall,
        instancesResultFailFast: WaterfallInstancesResult? = null,
    ): Either<out WaterfallFailure, WaterfallLoaded> {
        // Basic results always save stats through resolveBasicInstances; fast results never do.
        val instancesResultBasic = resolveBasicInstances(waterfall)
        val loadResult = createMainBasicLoadResult(
            waterfall,
            instancesResultBasic,
            instancesResultFailFast,
        )
        // The load result is reported whether or not an instance filled, and a NoFill error
        // carries that same load result.
        notifierService.onLoadResult(loadResult)
        val loadable = instancesResultBasic.loadable
        return loadable?.let {
            WaterfallLoaded(it, loadResult).success()
        } ?: WaterfallFailure.NoFill(loadResult).error()
    }

    //7. basic waterfall on background
    private fun launchResolveWaterfallBasicOnBackground(
        waterfall: Waterfall,
        instancesResultFast: WaterfallInstancesResult,
        instanceFastLoadable: Loadable,
    ) {
        // The job runs on the IO dispatcher in this class's own scope and is kept so consumed()
        // can cancel it.
        jobSecondInstances = coroutineScope.launch {
            val instancesResultBasic = resolveBasicInstances(
                waterfall,
                instancesResultFast
            )
            // The eCPM update is sent only when a basic instance succeeded.
            instancesResultBasic.instanceSuccess?.let {
                notifierEcpmService.notifiedUpdate(
                    placementId = placementId,
                    ecpm = it.information.ecpm
                )
            }
            //8. Create load result and send event
            val loadResult = if (instancesResultBasic.loadable == null) {
                // With no basic fill, the fast result stays the main one and the basic attempts
                // become extras; with a basic fill, the roles swap. For example, a fast fill
                // followed by a basic no-fill yields waterfallType FAST and extraInstanceType
                // BASIC.
                createMainFastLoadResult(
                    waterfall,
                    instancesResultFast,
                    instancesResultBasic,
                )
            } else {
                createMainBasicLoadResult(
                    waterfall,
                    instancesResultBasic,
                    instancesResultFast,
                )
            }
            // With no basic fill, the fast loadable already handed to the caller is kept.
            val loadable = instancesResultBasic.loadable ?: instanceFastLoadable
            // Updates the object returned to the caller in place; then a second load result is
            // reported for the same request.
            waterfallLoaded?.update(
                loadable,
                loadResult,
            )
            notifierService.onLoadResult(loadResult)
        }
    }

    /**
     * On the background path, the fast results are passed to the resolver with the basic instance
     * list.
     */
    private suspend fun resolveBasicInstances(
        waterfall: Waterfall,
        instancesResultFast: WaterfallInstancesResult? = null
    ) = instanceResolver.resolve(
        waterfall,
        waterfall.instances,
        instancesResultFast,
    ).also {
        saveStats(it)
    }

    /**
     * The basic result is main and the fast result, when present, is secondary.
     */
    private suspend fun createMainBasicLoadResult(
        waterfall: Waterfall,
        instancesResultBasic: WaterfallInstancesResult,
        instancesResultFailFast: WaterfallInstancesResult?,
    ) = createLoadResult(
        waterfall,
        WaterfallType.BASIC,
        instancesResultBasic,
        WaterfallType.FAST,
        instancesResultFailFast,
    )


    /**
     * The fast result is main and the basic result, when present, is secondary.
     */
    private suspend fun createMainFastLoadResult(
        waterfall: Waterfall,
        instancesResultFast: WaterfallInstancesResult,
        instancesResultBasic: WaterfallInstancesResult? = null,
    ) = createLoadResult(
        waterfall,
        WaterfallType.FAST,
        instancesResultFast,
        WaterfallType.BASIC,
        instancesResultBasic,
    )

    /**
     * The impression timeout comes from the main result's successful instance configuration, and
     * the stats are read again so they reflect the request count and any waterfall result saved so
     * far.
     */
    private suspend fun createLoadResult(
        waterfall: Waterfall,
        waterfallTypeMain: WaterfallType,
        instancesResultMain: WaterfallInstancesResult,
        waterfallTypeSecondary: WaterfallType = WaterfallType.FAST,
        instancesResultSecondary: WaterfallInstancesResult? = null,
    ) = InternalLoadResult(
        waterfallId = waterfall.id,
        instances = instancesResultMain.internalInstancesResult,
        extraInstances = instancesResultSecondary?.internalInstancesResult.orEmpty(),
        lifecycleId = waterfall.lifecycleId,
        extras = generateExtras(
            waterfall,
            instancesResultMain,
            waterfallTypeMain,
        ),
        customProperties = customProperties,
        stats = statsRepository.getAdStats(placementId, adType),
        notifyParams = waterfall.notifyParams,
        adConfiguration = AdConfiguration(
            autoRefresh = waterfall.autoRefresh,
            impressionTimeout = instancesResultMain.instanceSuccessConfiguration
                .getImpressionTimeout()
        ),
        waterfallType = waterfallTypeMain,
        extraInstanceType = waterfallTypeSecondary
    )

    private fun saveStats(instancesResultBasic: WaterfallInstancesResult) {
        // Only successful results that carry a success instance are recorded, with the latency in
        // whole milliseconds.
        if (instancesResultBasic.isSuccess()) {
            instancesResultBasic.instanceSuccess?.let { result ->
                val latency = result.latency
                statsRepository.addWaterfallResult(
                    StatsWaterfallResult(
                        placementId = placementId,
                        adType = adType.value,
                        network = result.information.name,
                        cpm = result.information.ecpm,
                        latency = latency.inWholeMilliseconds
                    )
                )
            }
        }
    }

    private suspend fun generateExtras(
        waterfall: Waterfall,
        result: WaterfallInstancesResult,
        waterfallType: WaterfallType,
    ): Map<String, Any> {
        val extras = mutableMapOf<String, Any>()
        // waterfall_type is always present, even when shouldPopulateExtras is false and the method
        // returns early.
        extras["waterfall_type"] = waterfallType.name
        if (shouldPopulateExtras.not()) return extras
        // Long.MAX_VALUE is reported as -1, so a timeout of Long.MAX_VALUE becomes -1 and a
        // timeout of 3000 stays 3000.
        extras["waterfall_confidence_timeout"] =
            if (waterfall.confidenceTimeout == Long.MAX_VALUE) -1L else waterfall.confidenceTimeout
        val adStats = statsRepository.getAdStats(
            placementId,
            adType
        )
        extras.putAll(getTrackingStats(adStats))
        if (result.isSuccess()) {
            // The attempt position is added only for successful results.
            extras["waterfall_attempt_position"] = result.attemptPosition
        }
        waterfall.notifyParams?.let {
            // Put last, so any notifyParams key that matches a stats or waterfall key overwrites
            // that value.
            extras.putAll(it)
        }
        return extras
    }

    private fun getTrackingStats(adStats: Map<String, Any>) =
        adStats.mapKeys {
            // Stats keys are renamed to their tracking names; if two keys map to the same name,
            // the later entry wins, as mapKeys keeps the last value.
            AdStatsKeys.getTrackStatKey(it.key)
        }

    private suspend fun createWaterfallRequest(
        bidResults: BidResult,
        stats: Map<String, Any>
    ) = waterfallRequestFactory.build(bidResults, customProperties, stats)

    override fun consumed() {
        // Acts only while the background job is still active; a finished job or the basic path
        // leaves the result untouched.
        jobSecondInstances?.takeIf {
            it.isActive
        }?.also {
            // Cancelled first and the reference cleared, so a second consumed() call is a no-op.
            it.cancel()
            jobSecondInstances = null
            // The resolver is stopped, and whatever partial result stop() returns becomes the
            // extra instances of the updated load result.
            instanceResolver.stop().let { instancesResultBasicWithPreviousFastResults ->
                waterfallLoaded?.let {
                    // The copy keeps the fast instances as main and marks the extras as BASIC.
                    val loadResultUpdated = it.loadResult.copy(
                        extraInstances = instancesResultBasicWithPreviousFastResults.internalInstancesResult,
                        waterfallType = WaterfallType.FAST,
                        extraInstanceType = WaterfallType.BASIC,
                    )
                    // The loadable is unchanged; only the load result is replaced, and then it is
                    // reported.
                    it.update(
                        loadable = it.loadable,
                        loadResult = loadResultUpdated
                    )
                    notifierService.onLoadResult(loadResultUpdated)
                }
            }
        }
    }

    private fun initResolveWaterfallLogs(
        waterfall: Waterfall,
        fastImpressionInstances: List<WaterfallAdapterConfiguration>?
    ) {
        // An info entry is always written, and the instance lists are logged at debug level.
        XMediatorLogger.info(Category.waterfall, ResolveWaterfallInitResolveWaterfallLogsClosure(waterfall, this))
        XMediatorLogger.debug(Category.waterfall, ResolveWaterfallInitResolveWaterfallLogsInstancesClosure(waterfall, this))
        // The fast-instance entry is written whenever the list is non-null, even if it is empty.
        fastImpressionInstances?.let {
            XMediatorLogger.debug(
                Category.waterfall,
                ResolveWaterfallInitResolveWaterfallLogsFastInstancesClosure(waterfall, this, fastImpressionInstances)
            )
        }
    }
}
