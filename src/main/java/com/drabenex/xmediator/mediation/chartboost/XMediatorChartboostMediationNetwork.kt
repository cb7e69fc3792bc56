/*
 * Connects the mediation core to the Chartboost SDK. Initialization applies any consent flags and
 * parses the app credentials from the params map. It then suspends until Chartboost's start
 * callback reports a result. A successful start is recorded in a shared SingleInit, which
 * isInitialized later queries with freshly parsed params. Each ad-format factory also refreshes
 * consent first, then parses the placement params and wraps them in the matching Chartboost
 * adapter, returning an Either so bad params come back as an AdapterLoadError.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import android.app.Application
import android.content.Context

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.privacy.model.CCPA
import com.chartboost.sdk.privacy.model.COPPA
import com.chartboost.sdk.privacy.model.GDPR
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostInitParams
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostLoadParams
import com.drabenex.xmediator.mediation.chartboost.entities.Consent

import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

class XMediatorChartboostMediationNetwork : MediationNetwork {

    /**
     * Shared by initialize and isInitialized; it is told about a start only when Chartboost
     * reports no error.
     */
    private val initOrchestrator = SingleInit()

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> =
        ChartboostInitParams.createFrom(params as Map<String, String>)
            .flatMap { initOrchestrator.isInitializedFor(it) }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Consent is applied before the params are parsed, so it takes effect even when parsing
        // fails and initialize returns an error.
        updateConsent(applicationContext, Consent.createFrom(params))
        // If parsing fails, flatMap returns that error directly and Chartboost.startWithAppId is
        // never called.
        return ChartboostInitParams.createFrom(params as Map<String, String>).flatMap { initParams ->
            wrapCallback(coroutineContext) { callback: (Either<AdapterLoadError, Unit>) -> Unit ->
                // Resumes once the Chartboost SDK reports the start result
                Chartboost.startWithAppId(applicationContext, initParams.appId, initParams.appSignature) { startError ->
                    if (startError == null) initOrchestrator.wasInitializedWith(initParams)
                    // Every non-null start error maps to InvalidConfiguration, so the specific
                    // Chartboost error is not passed on.
                    callback(if (startError == null) success(Unit) else error(AdapterLoadError.InvalidConfiguration))
                }
            }
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        updateConsent(application, Consent.createFrom(params))
        // Only ad_location and mediation_name are read from this map, so a missing or blank
        // ad_location yields InvalidConfiguration and no adapter is built.
        return ChartboostLoadParams.createFrom(
            params as? Map<String, String> ?: emptyMap()
        ).map { ChartboostInterstitialAdapter(it) }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        updateConsent(application, Consent.createFrom(params))
        // Same parse as the interstitial path; only the wrapped adapter type differs.
        return ChartboostLoadParams.createFrom(
            params as? Map<String, String> ?: emptyMap()
        ).map { ChartboostRewardedAdapter(it) }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        updateConsent(application, Consent.createFrom(params))
        // Banner adapters also receive the Application and the requested size, which the other
        // formats do not.
        return ChartboostLoadParams.createFrom(
            params as? Map<String, String> ?: emptyMap()
        ).map { ChartboostBannerAdapter(application, it, bannerSize) }
    }

    /**
     * Each of the three flags is optional, and a null flag makes no Chartboost call, so only flags
     * present in params are sent.
     */
    private fun updateConsent(context: Context, consent: Consent) {
        consent.hasUserConsent?.let { hasUserConsent ->
            val gdpr = GDPR(
                if (hasUserConsent) {
                    GDPR.GDPR_CONSENT.BEHAVIORAL
                } else {
                    GDPR.GDPR_CONSENT.NON_BEHAVIORAL
                }
            )
            Chartboost.addDataUseConsent(context, gdpr)
        }
        consent.doNotSell?.let { doNotSell ->
            val ccpa = CCPA(
                if (doNotSell) {
                    // The mapping is inverted relative to the flag's name: doNotSell = true opts
                    // out of sale, and false opts in.
                    CCPA.CCPA_CONSENT.OPT_OUT_SALE
                } else {
                    CCPA.CCPA_CONSENT.OPT_IN_SALE
                }
            )
            Chartboost.addDataUseConsent(context, ccpa)
        }
        // COPPA takes the flag directly, with no enum mapping.
        consent.isChildDirected?.let { isChildDirected ->
            val coppa = COPPA(isChildDirected)
            Chartboost.addDataUseConsent(context, coppa)
        }
    }
}
