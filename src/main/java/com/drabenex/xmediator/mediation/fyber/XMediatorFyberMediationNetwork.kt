/*
 * Connects the mediation core to the Fyber SDK through InneractiveAdManager, and every entry point
 * first parses its config map, returning the parse error unchanged when that fails. Initialization
 * suspends until the SDK reports a status, then applies consent and records the params in
 * initOrchestrator, which isInitialized consults later. Each adapter factory writes that request's
 * consent flags into the SDK-wide state before building its adapter. Interstitial and rewarded
 * requests both get a FyberFullscreenAdapter, while banners get a FyberBannerAdapter that also
 * receives the application.
 */
package com.drabenex.xmediator.mediation.fyber

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.annotation.VisibleForTesting
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.fyber.utils.fyber
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

internal class XMediatorFyberMediationNetwork : MediationNetwork {

    /**
     * wasInitializedWith is called on it only from the success path of initializeFyber, so a
     * failed init never reaches it.
     */
    @VisibleForTesting
    internal val initOrchestrator = SingleInit()

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // The whole parsed FyberInitParams is handed to isInitializedFor, so the answer can depend
        // on the params and not only on whether init ever ran.
        val initParams = FyberInitParams.createFrom(params)
        return when (initParams) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> initOrchestrator.isInitializedFor(initParams.value)
        }
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        val initParams = FyberInitParams.createFrom(params)

        return when (initParams) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> initializeFyber(applicationContext, initParams.value)
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        val fyberLoadParams = FyberLoadParams.createFrom(params)

        return when (fyberLoadParams) {
            is Either.Error -> error(fyberLoadParams.error)
            is Either.Success -> {
                val adParams = fyberLoadParams.value
                // Consent from this request is written into the SDK before the adapter exists; a
                // null flag leaves the current value in place.
                updateConsentInformation(adParams.hasUserConsent, adParams.doNotSell)
                success(FyberFullscreenAdapter(adParams))
            }
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        val fyberLoadParams = FyberLoadParams.createFrom(params)

        return when (fyberLoadParams) {
            is Either.Error -> error(fyberLoadParams.error)
            is Either.Success -> {
                val adParams = fyberLoadParams.value
                updateConsentInformation(adParams.hasUserConsent, adParams.doNotSell)
                // Rewarded requests reuse the same fullscreen adapter type as interstitials.
                success(FyberFullscreenAdapter(adParams))
            }
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        val fyberLoadParams = FyberLoadParams.createFrom(params)

        return when (fyberLoadParams) {
            is Either.Error -> error(fyberLoadParams.error)
            is Either.Success -> {
                val adParams = fyberLoadParams.value
                updateConsentInformation(adParams.hasUserConsent, adParams.doNotSell)
                success(FyberBannerAdapter(adParams, application))
            }
        }
    }

    private suspend fun initializeFyber(
        applicationContext: Context,
        fyberInitParams: FyberInitParams
    ): Either<AdapterLoadError, Unit> =
        wrapCallback(coroutineContext) {
            // The SDK reports through a listener, so the coroutine stays suspended until the
            // status arrives and one of the two resume calls completes it.
            InneractiveAdManager.initialize(
                applicationContext, fyberInitParams.appId
            ) { status ->
                when (status) {
                    OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY -> {
                        // Clearing has to run before the update, or it would wipe the values just
                        // supplied; with resetConsent true and hasUserConsent false, consent ends
                        // up set to false.
                        resetConsent(fyberInitParams)
                        updateConsentInformation(fyberInitParams.hasUserConsent, fyberInitParams.doNotSell)
                        // Recorded last, after consent has been applied.
                        initOrchestrator.wasInitializedWith(fyberInitParams)
                        it.resume(success(Unit))
                    }
                    else -> {
                        XMediatorLogger.error(Category.fyber) {
                            "Initialization: error ${status.name}"
                        }
                        // Every status other than SUCCESSFULLY maps to the single Initialization
                        // error, and its name appears only in the log.
                        it.resume(error(AdapterLoadError.Initialization))
                    }
                }
            }
        }

    @VisibleForTesting
    internal fun resetConsent(fyberInitParams: FyberInitParams) {
        // Without reset_consent, consent data already stored in the SDK is kept.
        if (!fyberInitParams.resetConsent) return

        InneractiveAdManager.clearGdprConsentData()
        InneractiveAdManager.clearUSPrivacyString()
    }

    @VisibleForTesting
    internal fun updateConsentInformation(hasUserConsent: Boolean?, doNotSell: Boolean?) {
        // The two halves are independent, so one flag can be null and skipped while the other is
        // still written.
        updateConsentStatus(hasUserConsent)
        updateCCPAStatus(doNotSell)
    }

    private fun updateConsentStatus(hasUserConsent: Boolean?) {
        // Null means the config stated no consent, so the SDK's earlier value stays.
        if (hasUserConsent == null) return
        InneractiveAdManager.setGdprConsent(hasUserConsent)
    }

    private fun updateCCPAStatus(doNotSell: Boolean?) {
        // A null doNotSell keeps the privacy string the SDK already holds, while true or false
        // overwrites it.
        if (doNotSell == null) return
        // US Privacy string: "Y" marks an opt-out of sale, "N" no opt-out
        InneractiveAdManager.setUSPrivacyString(if (doNotSell) "1-Y-" else "1-N-")
    }
}
