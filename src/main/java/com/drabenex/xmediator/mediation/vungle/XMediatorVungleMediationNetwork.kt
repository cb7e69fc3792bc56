/*
 * Connects the mediation core to the Vungle SDK. Initialization suspends until the SDK's init
 * callback delivers success or an error. The fullscreen and banner factories parse the parameter
 * map into VungleLoadParams and wrap it in an adapter, and the server-bidder adapters return the
 * SDK's bid token. Initialize and the interstitial, rewarded and banner factories all push the
 * consent flags found in their params to the SDK's global consent state first. The application
 * context stored by initialize is what bidder adapters read later, so they fail until initialize
 * has run.
 */
package com.drabenex.xmediator.mediation.vungle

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
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.Consent
import com.drabenex.xmediator.mediation.vungle.entities.VungleInitParams
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.warren.InitCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleSettings
import com.vungle.warren.error.VungleException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

class XMediatorVungleMediationNetwork : MediationNetwork, ServerBidderNetwork {
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Null until initialize runs; bidder adapters read it at call time rather than capturing it.
     */
    private var applicationContext: Context? = null

    /**
     * Reports the SDK's process-wide state, so both arguments are ignored.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> =
        success(Vungle.isInitialized())

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Stored before the params are parsed, so even an init that fails on bad params leaves the
        // context available to bidder adapters.
        this.applicationContext = applicationContext
        // When createFrom returns null, the SDK's init is never called and the result is an
        // Initialization error.
        val initParams =
            VungleInitParams.createFrom(params) ?: return error(AdapterLoadError.Initialization)

        // Consent is applied before the SDK starts, so the SDK sees it from the start.
        updateConsentInformation(initParams.consent)

        // The result is whatever initVungle's callback hands to the continuation.
        return wrapCallback(coroutineContext) {
            initVungle(initParams, applicationContext, it)
        }
    }

    // Interstitials share the fullscreen adapter used for rewarded ads.
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        return createRewardedAdapter(params, application, activityWeakReference)
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        // A null parse, for example a blank or missing placement_id, is an InvalidConfiguration
        // error, not an Initialization one.
        val loadParams =
            VungleLoadParams.createFrom(params) ?: return error(AdapterLoadError.InvalidConfiguration)

        updateConsentInformation(loadParams.consent)

        // No SDK call happens here; the adapter only keeps the parsed params.
        return success(
            VungleFullscreenAdapter(
                loadParams = loadParams
            )
        )
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        val loadParams =
            VungleLoadParams.createFrom(params) ?: return error(AdapterLoadError.InvalidConfiguration)

        updateConsentInformation(loadParams.consent)

        // Unlike the fullscreen adapter, this one also receives the requested size.
        return success(
            VungleBannerAdapter(
                loadParams = loadParams,
                bannerSize = bannerSize
            )
        )
    }

    /**
     * All three bidder factories build an identical adapter, so bidding does not depend on the ad
     * format.
     */
    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter()
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter()
    }

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter()
    }

    private fun createServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {

        // The token is fetched on each getServerParams call, not when the adapter is created.
        val sdkBidderAdapter = object : ServerBidderAdapter {
            override suspend fun getServerParams(): Either<AdapterLoadError.Initialization, ServerBidderAdapterResponse> {
                // Either a missing context or a null token gives an Initialization error;
                // otherwise the token is returned under the key "buyer_uid".
                return applicationContext
                    ?.let { Vungle.getAvailableBidTokens(it) }
                    ?.let {
                        success(ServerBidderAdapterResponse(mapOf("buyer_uid" to it)))
                    } ?: return error(AdapterLoadError.Initialization)
            }
        }

        return success(sdkBidderAdapter)
    }

    private fun initVungle(
        params: VungleInitParams,
        context: Context,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        // Only onSuccess and onError resume the continuation; auto-cache notices are only logged.
        // The settings turn off the SDK's own banner refresh.
        Vungle.init(
            params.appId,
            context,
            object : InitCallback {
                override fun onSuccess() {
                    safeContinuation.resume(success(Unit))
                }

                override fun onError(exception: VungleException) {
                    XMediatorLogger.error(Category.vungle) { "initVungle: ${exception.localizedMessage} - ${exception.message})" }
                    // The SDK's exception code and localized message are carried into the
                    // RequestFailed error.
                    safeContinuation.resume(error(AdapterLoadError.RequestFailed(exception.exceptionCode, message = exception.localizedMessage)))
                }

                override fun onAutoCacheAdAvailable(placementId: String?) {
                    XMediatorLogger.info(Category.vungle) { "Auto cache ad available for placement: $placementId" }
                }
            },
            VungleSettings.Builder().disableBannerRefresh().build()
        )
    }

    /**
     * The three flags are independent, and a null flag leaves that part of the SDK's consent state
     * unchanged.
     */
    private fun updateConsentInformation(consent: Consent) {
        updateConsentStatus(consent.hasUserConsent)
        updateCCPAStatus(consent.doNotSell)
        updateCoppaStatus(consent.isChildDirected)
    }

    private fun updateConsentStatus(hasUserConsent: Boolean?) {
        if (hasUserConsent == null) return

        // true maps to OPTED_IN and false maps to OPTED_OUT.
        val status = if (hasUserConsent) Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT
        val version = "1.0.0"

        Vungle.updateConsentStatus(status, version)
    }

    private fun updateCCPAStatus(doNotSell: Boolean?) {
        if (doNotSell == null) return

        // The mapping is inverted here: doNotSell = true means OPTED_OUT.
        val status = if (doNotSell) Vungle.Consent.OPTED_OUT else Vungle.Consent.OPTED_IN

        Vungle.updateCCPAStatus(status)
    }

    private fun updateCoppaStatus(isChildDirected: Boolean?) {
        if (isChildDirected == null) return
        // The flag is passed through as is, with no mapping.
        Vungle.updateUserCoppaStatus(isChildDirected)
    }
}
