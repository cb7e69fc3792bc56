/*
 * Connects the Amazon APS SDK to the mediation core in two roles. As a client bidder it builds
 * adapters that request bids, and as a mediation network it builds banner and fullscreen adapters
 * that show a won bid. Every bidder factory returns an Initialization error until AdRegistration
 * reports the SDK initialized, so initialize has to succeed first. The showing adapters need a
 * DTBAdResponse under "dtb_ad_response" in params, the same key the bidder adapters fill on a
 * successful bid. The class keeps no fields of its own, and SDK state is read from AdRegistration
 * on each call.
 */
package com.drabenex.xmediator.mediation.aps

import android.app.Activity
import android.app.Application
import android.content.Context
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.MRAIDPolicy
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.aps.adapter.bidder.ApsBidderBannerAdapter
import com.drabenex.xmediator.mediation.aps.adapter.bidder.ApsBidderInterstitialAdapter
import com.drabenex.xmediator.mediation.aps.adapter.bidder.ApsBidderVideoAdapter
import com.drabenex.xmediator.mediation.aps.adapter.mediation.ApsBannerAdapter
import com.drabenex.xmediator.mediation.aps.adapter.mediation.ApsFullscreenAdapter
import com.drabenex.xmediator.mediation.aps.entities.ApsInitParams
import java.lang.ref.WeakReference

class XMediatorApsMediationNetwork : ClientBidderNetwork, MediationNetwork {

    override suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        when {
            // The SDK state is checked on every call, so a factory called after a successful
            // initialize builds the adapter, and one called earlier fails without creating
            // anything.
            !AdRegistration.isInitialized() -> error(AdapterLoadError.Initialization)
            else -> success(
                ApsBidderBannerAdapter(
                    bid = config.bidSlot,
                    bannerSize = config.bannerSize,
                    consent = config.consent
                )
            )
        }

    override suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        when {
            !AdRegistration.isInitialized() -> error(AdapterLoadError.Initialization)
            else -> when (config.bidSlot.bidType) {
                BidType.VAST -> success(ApsBidderVideoAdapter(config.bidSlot, config.consent))
                else -> success(ApsBidderInterstitialAdapter(config.bidSlot, config.consent))
            }
        }

    override suspend fun createVideoBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        when {
            // The same initialization check as the other bidder factories, with no branching on
            // bid type here.
            !AdRegistration.isInitialized() -> error(AdapterLoadError.Initialization)
            else -> success(
                ApsBidderVideoAdapter(
                    config.bidSlot,
                    config.consent
                )
            )
        }


    /**
     * The size and activity reference are not used here. The adapter is built only from the
     * application and the bid response.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> = when (val dtbAdResponse = params["dtb_ad_response"] as? DTBAdResponse) {
        // The as? cast gives null both when the key is absent and when it holds some other type,
        // and both cases are reported as InvalidConfiguration.
        null -> error(AdapterLoadError.InvalidConfiguration)
        else -> success(ApsBannerAdapter(application, dtbAdResponse))
    }

    /**
     * Interstitials reuse the rewarded path, so both formats get the same ApsFullscreenAdapter.
     * This compiles only because the rewarded result is accepted where an interstitial result is
     * expected.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        createRewardedAdapter(params, application, activityWeakReference)

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> = when (val dtbAdResponse = params["dtb_ad_response"] as? DTBAdResponse) {
        null -> error(AdapterLoadError.InvalidConfiguration)
        else -> success(ApsFullscreenAdapter(activityWeakReference, dtbAdResponse))
    }

    /**
     * Params and context are ignored. The answer is the SDK's global flag, and it is never an
     * error.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> = success(AdRegistration.isInitialized())

    /**
     * ApsInitParams.create checks the params first, and its error is passed on unchanged without
     * touching the SDK.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> =
        when (val either = ApsInitParams.create(params)) {
            is Either.Error -> error(either.error)
            is Either.Success -> {
                // Inside with, appId, verbose and test are read from the validated params.
                with(either.value) {
                    // Initializes the APS SDK with the configured app id
                    AdRegistration.getInstance(this.appId, applicationContext)
                    // Enables SDK logging.
                    AdRegistration.enableLogging(verbose)
                    // Enables testing mode.
                    AdRegistration.enableTesting(test)
                    // Uses the DFP MRAID policy
                    AdRegistration.setMRAIDPolicy(MRAIDPolicy.DFP)
                }
                // Success is returned once the calls above return. Later calls to isInitialized
                // and the bidder factories read the SDK state again.
                success(Unit)
            }
        }
}
