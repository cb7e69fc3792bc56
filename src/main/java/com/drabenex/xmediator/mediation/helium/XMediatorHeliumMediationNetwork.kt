/*
 * Connects Helium to the mediation layer. It answers init checks and init requests by delegating
 * to the shared SingleInit object, and it builds banner, interstitial, rewarded and client-bidder
 * adapters. Both init paths first copy feature toggles from the params map into companion-level
 * flags that the rest of the module can read. isInitialized stores the application context that
 * the three bidder-adapter factories need, so if they run before any isInitialized call they
 * return AdapterLoadError.Unexpected. Each factory applies consent before it creates its adapter.
 */
package com.drabenex.xmediator.mediation.helium

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.helium.adapter.HeliumBannerAdapter
import com.drabenex.xmediator.mediation.helium.adapter.HeliumInterstitialAdapter
import com.drabenex.xmediator.mediation.helium.adapter.HeliumRewardedAdapter
import com.drabenex.xmediator.mediation.helium.adapter.bidder.HeliumBannerBidderAdapter
import com.drabenex.xmediator.mediation.helium.adapter.bidder.HeliumFullscreenBidderAdapter
import com.drabenex.xmediator.mediation.helium.entities.HeliumInitParams
import com.drabenex.xmediator.mediation.helium.entities.ParamParser
import com.drabenex.xmediator.mediation.helium.utils.configConsent
import com.drabenex.xmediator.mediation.helium.utils.toConsent
import java.lang.ref.WeakReference

class XMediatorHeliumMediationNetwork :
    ClientBidderNetwork,
    MediationNetwork {

    companion object {
        const val NO_LOCAL_PARAMS_ERROR = 100001
        const val NO_ECPM_ERROR = 100002

        /**
         * These flags are shared by all instances and rewritten on every isInitialized or
         * initialize call, so the most recent params map wins.
         */
        internal var invalidateFullscreenAdEnabled = false
        internal var cacheFullscreenEnabled = false
        internal var cacheBannerEnabled = false
    }

    private var initialized: Boolean = false
    private var context: Context? = null

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        configToggles(params)
        // This is the only place the context is stored; initialize does not set it.
        context = applicationContext
        return SingleInit.isInitialized()
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        configToggles(params)
        // A parse failure returns its error straight from initialize, so SingleInit is never
        // reached with params that failed to parse.
        val initParams = HeliumInitParams.createFrom(params).getOrElse { return error(it) }
        return SingleInit.initialize(applicationContext, initParams)
    }

    override suspend fun createBannerBidderAdapter(
        config: BannerBidderConfiguration,
    ): Either<AdapterLoadError, out BidderAdapter> {
        // Consent from the bidder configuration is converted and applied before the adapter is
        // built, so the adapter starts with the current consent.
        configConsent(config.consent.toConsent())
        val ctx = context
        return if (ctx != null) {
            success(HeliumBannerBidderAdapter(ctx, config))
        } else {
            error(AdapterLoadError.Unexpected)
        }
    }

    override suspend fun createInterstitialBidderAdapter(
        config: BidderConfiguration,
    ): Either<AdapterLoadError, out BidderAdapter> {
        configConsent(config.consent.toConsent())
        val ctx = context
        return if (ctx != null) {
            success(HeliumFullscreenBidderAdapter(ctx, config))
        } else {
            error(AdapterLoadError.Unexpected)
        }
    }

    /**
     * Video bidding reuses the fullscreen bidder adapter, the same one that interstitial bidding
     * uses.
     */
    override suspend fun createVideoBidderAdapter(
        config: BidderConfiguration,
    ): Either<AdapterLoadError, out BidderAdapter> {
        configConsent(config.consent.toConsent())
        val ctx = context
        return if (ctx != null) {
            success(HeliumFullscreenBidderAdapter(ctx, config))
        } else {
            error(AdapterLoadError.Unexpected)
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // Parse errors pass through unchanged; on success, consent from the parsed params is
        // applied before the adapter is created.
        return ParamParser.toBannerParams(params).fold({ error(it) }) {
            configConsent(it.consent)
            success(HeliumBannerAdapter(it))
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        ParamParser.toFullscreenParams(params).fold({ error(it) }) {
            configConsent(it.consent)
            success(HeliumInterstitialAdapter(it))
        }

    /**
     * Interstitial and rewarded share the fullscreen param parser and differ only in which adapter
     * they build.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        ParamParser.toFullscreenParams(params).fold({ error(it) }) {
            configConsent(it.consent)
            success(HeliumRewardedAdapter(it))
        }

    /**
     * The toggles depend only on which keys are present, and their values are ignored. For
     * example, a map holding adapter_helium_invalidate_disabled with any value, even false or
     * null, turns invalidation off. An empty map leaves invalidation on and both caches off.
     */
    private fun configToggles(paramsMap: Map<String, Any?>) {
        invalidateFullscreenAdEnabled = !paramsMap.containsKey("adapter_helium_invalidate_disabled")
        cacheFullscreenEnabled = paramsMap.containsKey("adapter_helium_fullscreen_cache_enabled")
        cacheBannerEnabled = paramsMap.containsKey("adapter_helium_banner_cache_enabled")
    }

}
