/*
 * Connects the Pangle ad SDK to the mediation framework for client-side bidding. Initialization
 * parses the raw params into PangleInitParams, builds a PAGConfig from them and suspends until the
 * SDK's init callback reports success or failure. Bidder adapters are built straight from the bid
 * configuration. Render adapters are built later from Pangle ad objects placed in the params map
 * under per-format request keys, and fail with "no_auction" when that object is absent. Consent
 * values are nullable booleans that map to 1 or 0, and null leaves the setting untouched.
 */
package com.drabenex.xmediator.mediation.pangle

import android.app.Activity
import android.app.Application
import android.content.Context

import androidx.annotation.VisibleForTesting
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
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
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleBannerC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleBannerC2SRender
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleInterstitialC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleInterstitialC2SRender
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleRewardedC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleRewardedC2SRender
import com.drabenex.xmediator.mediation.pangle.entities.PangleInitParams
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams

import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

class XMediatorPangleC2SNetwork :
    ClientBidderNetwork,
    MediationNetwork {

    private var initialized: Boolean = false
    private var context: Context? = null

    /**
     * Ignores both arguments and always returns success, wrapping the SDK's own init flag. That
     * flag is true only after a PAGSdk.init call has succeeded.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ) = success(PAGSdk.isInitSuccess())

    /**
     * A parse failure from PangleInitParams.createFrom is returned unchanged and the SDK is not
     * touched. Only parsed params reach initializePangle.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> = when (val either = PangleInitParams.createFrom(params)) {
        is Either.Error -> error(either.error)
        is Either.Success -> initializePangle(applicationContext, either.value)
    }

    /**
     * Carries the configured banner size and bid slot into the bidder adapter. Creating it cannot
     * fail here.
     */
    override suspend fun createBannerBidderAdapter(
        config: BannerBidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> =
        success(PangleBannerC2SAdapter(config.bannerSize, config.bidSlot))

    override suspend fun createInterstitialBidderAdapter(
        config: BidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> =
        success(PangleInterstitialC2SAdapter(config.bidSlot))

    override suspend fun createVideoBidderAdapter(
        config: BidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> =
        success(PangleRewardedC2SAdapter(config.bidSlot))

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // The Pangle banner object must already be in params under "banner_request". A missing
        // entry, or one of another type, makes the run block return RequestFailed "no_auction"
        // from the whole function.
        val bannerAd = params["banner_request"] as? PAGBannerAd ?: run {
            return error(AdapterLoadError.RequestFailed(message = "no_auction"))
        }
        return success(PangleBannerC2SRender(bannerAd))
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Same rule as banners, keyed by "interstitial_request" and typed PAGInterstitialAd.
        val interstitialAd = params["interstitial_request"] as? PAGInterstitialAd ?: run {
            return error(AdapterLoadError.RequestFailed(message = "no_auction"))
        }
        return success(PangleInterstitialC2SRender(interstitialAd))
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        // Same rule again, keyed by "rewarded_request" and typed PAGRewardedAd.
        val rewardedAd = params["rewarded_request"] as? PAGRewardedAd ?: run {
            return error(AdapterLoadError.RequestFailed(message = "no_auction"))
        }
        return success(PangleRewardedC2SRender(rewardedAd))
    }

    /**
     * wrapCallback turns the SDK's init callback into a suspend result. The coroutine resumes with
     * success(Unit) on success, or with RequestFailed carrying the SDK message on failure. The
     * numeric failure code is dropped.
     */
    private suspend fun initializePangle(
        applicationContext: Context,
        pangleInitParams: PangleInitParams
    ): Either<AdapterLoadError, Unit> = wrapCallback(coroutineContext) { callback ->
        PAGSdk.init(applicationContext, buildConfig(pangleInitParams), object : PAGSdk.PAGInitCallback {
            override fun success() {
                callback(success(Unit))
            }

            override fun fail(code: Int, message: String) {
                callback(error(AdapterLoadError.RequestFailed(message = message)))
            }
        })
    }

    /**
     * Multi-process support is always enabled. Each consent field is set only when non-null, so an
     * absent value leaves the builder's default in place.
     */
    @VisibleForTesting
    fun buildConfig(pangleInitParams: PangleInitParams): PAGConfig = PAGConfig.Builder().apply {
        appId(pangleInitParams.appId)
        debugLog(pangleInitParams.debug)
        supportMultiProcess(true)
        setHasUserConsent(pangleInitParams.hasUserConsent)
        setDoNotSell(pangleInitParams.doNotSell)
    }.build()

    /**
     * Maps true to 1 and false to 0 before handing GDPR consent to the builder.
     */
    private fun PAGConfig.Builder.setHasUserConsent(hasUserConsent: Boolean?) {
        if (hasUserConsent == null) return
        setGDPRConsent(hasUserConsent.toPangleGDPR())
    }

    private fun PAGConfig.Builder.setDoNotSell(doNotSell: Boolean?) {
        if (doNotSell == null) return
        // The argument is an Int, so this call resolves to the builder's own setDoNotSell rather
        // than calling this Boolean? extension again.
        setDoNotSell(doNotSell.toPangleCCPA())
    }

    /**
     * Applies consent through PAGConfig's static setters rather than through a builder. It uses
     * the same null-skipping rule as buildConfig, so a value of null keeps whatever was set
     * before.
     */
    private fun updateConsent(loadParams: PangleLoadParams) {
        updateHasUserConsent(loadParams.hasUserConsent)
        updateDoNotSell(loadParams.doNotSell)
    }

    private fun updateHasUserConsent(hasUserConsent: Boolean?) {
        if (hasUserConsent == null) return
        PAGConfig.setGDPRConsent(hasUserConsent.toPangleGDPR())
    }

    private fun updateDoNotSell(doNotSell: Boolean?) {
        if (doNotSell == null) return
        PAGConfig.setDoNotSell(doNotSell.toPangleCCPA())
    }

    /**
     * For example, hasUserConsent = true sends 1 and false sends 0.
     */
    private fun Boolean.toPangleGDPR(): Int = if (this) 1 else 0

    /**
     * For example, doNotSell = true sends 1 and false sends 0.
     */
    private fun Boolean.toPangleCCPA(): Int = if (this) 1 else 0
}
