/*
 * Gathers the pieces of a waterfall run. It defines the WATERFALL and ADAPTER-LOADER log
 * categories as Category companion extensions, and the contract that turns bids and custom
 * properties into a loaded waterfall or a failure. It also holds factories that create an
 * interstitial or rewarded adapter through a network wrapper, and a per-placement waterfall cache.
 * A helper initializes an instance's network through its wrapper, and two lazy builders log
 * instances with their ids and eCPMs.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.utils.logging.Category
import java.lang.ref.WeakReference

/**
 * Created once when the file loads, so each getter returns the same Category instance.
 */
private val waterfallCategory = Category("WATERFALL")
private val adapterLoaderCategory = Category("ADAPTER-LOADER")

internal val Category.Companion.waterfall: Category
    get() = waterfallCategory

internal val Category.Companion.AdapterLoader: Category
    get() = adapterLoaderCategory

internal interface ResolveWaterfallInterface {
    /**
     * As an operator invoke, a resolver is called like a function with the bids and the custom
     * properties.
     */
    suspend operator fun invoke(
        bidResults: BidResult,
        customProperties: CustomProperties,
    ): Either<WaterfallFailure, WaterfallLoaded>
}

/**
 * Creates the adapter of one waterfall instance.
 */
internal interface LoadableFactory {
    suspend fun create(
        mediationNetworkWrapper: MediationNetworkWrapper,
        config: WaterfallAdapterConfiguration,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable>
}

/**
 * Passes on only config.params, the application and the activity reference, and returns any error
 * from the wrapper unchanged.
 */
internal class InterstitialLoadableFactory : LoadableFactory {
    override suspend fun create(
        mediationNetworkWrapper: MediationNetworkWrapper,
        config: WaterfallAdapterConfiguration,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> =
        mediationNetworkWrapper.createInterstitialAdapter(config.params, application, activityWeakReference)
}

/**
 * Works like the interstitial factory but asks the wrapper for a rewarded adapter.
 */
internal class RewardedLoadableFactory : LoadableFactory {
    override suspend fun create(
        mediationNetworkWrapper: MediationNetworkWrapper,
        config: WaterfallAdapterConfiguration,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> =
        mediationNetworkWrapper.createRewardedAdapter(config.params, application, activityWeakReference)
}

/**
 * The last good waterfall of each placement, served while the circuit breaker is open.
 */
internal interface WaterfallCache {
    suspend fun save(placementId: String, audition: WaterfallResponseDTO)

    suspend fun get(placementId: String): WaterfallResponseDTO?

    suspend fun clean()
}

// Initializes the instance's network (once) with the instance's params
internal suspend fun MediationNetworkWrapper.initializeNetwork(
    config: WaterfallAdapterConfiguration,
    adapterLoader: AdapterLoader,
): Either<AdapterLoadError, Unit> =
    initIfRequired(InitPartner(config.name, config.params), adapterLoader.application, adapterLoader.activityWeakReference)

internal class ResolveWaterfallInitResolveWaterfallLogsInstancesClosure(
    private val waterfall: Waterfall,
    private val resolveWaterfall: ResolveWaterfall,
) : () -> String {
    // The string is built only when invoked. An example is "(lid:L) (U) Instances: A (iid:1,
    // ecpm:2.5), B (iid:2, ecpm:1.0)", with entries joined by the default ", ".
    override fun invoke(): String =
        "(lid:${waterfall.lifecycleId}) (${resolveWaterfall.uuid}) Instances: " +
            waterfall.instances.joinToString { "${it.name} (iid:${it.id}, ecpm:${it.ecpm})" }
}

internal class ResolveWaterfallInitResolveWaterfallLogsFastInstancesClosure(
    private val waterfall: Waterfall,
    private val resolveWaterfall: ResolveWaterfall,
    private val fastImpressionInstances: List<WaterfallAdapterConfiguration>,
) : () -> String {
    /**
     * Uses the same format as the full list, but over the fast-impression instances passed in
     * rather than waterfall.instances.
     */
    override fun invoke(): String =
        "(lid:${waterfall.lifecycleId}) (${resolveWaterfall.uuid}) Fast instances: " +
            fastImpressionInstances.joinToString { "${it.name} (iid:${it.id}, ecpm:${it.ecpm})" }
}
