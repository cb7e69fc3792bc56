/*
 * Connects the InMobi SDK to the mediation layer: it parses init params, starts the SDK through
 * its callback API as a suspend call, and builds fullscreen and banner adapters from load params.
 * A successful init is recorded in the SingleInit instance, which isInitialized then consults. One
 * consent JSON object is shared across calls. initialize fills it and hands it to InMobiSdk.init,
 * while each adapter factory refills it and pushes it to the SDK with updateGDPRConsent before
 * building its adapter.
 */
package com.drabenex.xmediator.mediation.inmobi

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
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.inMobi
import com.inmobi.sdk.InMobiSdk
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import org.json.JSONObject

/**
 * Param keys whose values feed the consent object, and through it the SDK's GDPR settings.
 */
private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
private const val KEY_ECONOMIC_AREA = "com_drabenex_xmediator_economic_area"

class XMediatorInmobiMediationNetwork : MediationNetwork {

    private var inMobiSdk: InMobiSdk? = null
    /**
     * Per-instance record of the last successful init, written only from the init callback and
     * read by isInitialized.
     */
    private val initOrchestrator: SingleInit = SingleInit()
    /**
     * Reused for every call and never cleared, so keys from earlier params stay in place when a
     * later params map lacks the consent flag.
     */
    private val consentObject = JSONObject()

    /**
     * Parse errors from createFrom are returned as is; a parsed result is answered by SingleInit,
     * which may return ReInitialization instead of a Boolean.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> =
        when (val result = InMobiInitParams.createFrom(params as? Map<String, String>)) {
            is Either.Error -> error(result.error)
            is Either.Success -> initOrchestrator.isInitializedFor(result.value)
        }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Consent is filled before init so InMobiSdk.init receives the current values; no separate
        // GDPR update is needed on this path.
        setUpConsent(params)
        return when (val result = InMobiInitParams.createFrom(params as? Map<String, String>)) {
            is Either.Error -> error(result.error)
            is Either.Success -> initializeInMobi(applicationContext, result.value)
        }
    }

    /**
     * wrapCallback suspends until the init callback resumes the continuation, and each branch of
     * the callback resumes it once, turning the callback into an Either result.
     */
    private suspend fun initializeInMobi(
        applicationContext: Context,
        inMobiInitParams: InMobiInitParams
    ): Either<AdapterLoadError, Unit> =
        wrapCallback(coroutineContext) { continuation ->
            InMobiSdk.init(
                applicationContext,
                inMobiInitParams.accountId,
                consentObject
            ) { initError ->
                if (initError == null) {
                    // Params are stored only on success, so a failed init does not make
                    // isInitialized report true.
                    initOrchestrator.wasInitializedWith(inMobiInitParams)
                    continuation.resume(success(Unit))
                } else {
                    // The SDK error's message becomes the failure reason.
                    continuation.resume(error(AdapterLoadError.RequestFailed(reason = initError.message)))
                }
            }
        }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Consent is pushed to the SDK before the adapter exists; a params map that fails the cast
        // becomes an empty map, leaving createFrom to report the problem.
        updateConsent(params)
        return when (val result = InMobiLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(result.error)
            is Either.Success -> success(
                InMobiFullscreenAdapter(
                    application,
                    result.value
                )
            )
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        // Rewarded ads reuse the same fullscreen adapter class as interstitials.
        updateConsent(params)
        return when (val result = InMobiLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(result.error)
            is Either.Success -> success(
                InMobiFullscreenAdapter(
                    application,
                    result.value
                )
            )
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // The requested banner size is passed through to the adapter along with the parsed load
        // params.
        updateConsent(params)
        return when (val result = InMobiLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(result.error)
            is Either.Success -> success(
                InMobiBannerAdapter(
                    application,
                    result.value,
                    bannerSize
                )
            )
        }
    }

    /**
     * Runs even when params carry no consent flag, in which case the object's earlier contents are
     * sent again.
     */
    private fun updateConsent(params: Map<String, Any>) {
        setUpConsent(params)
        InMobiSdk.updateGDPRConsent(consentObject)
    }

    /**
     * Writes only when the consent flag is a Boolean. For example, consent true with area "eea"
     * gives gdpr_consent_available=true and gdpr="1", while any other or missing area gives "0".
     * Without the flag, the area is ignored.
     */
    private fun setUpConsent(params: Map<String, Any>) {
        (params[KEY_HAS_USER_CONSENT] as? Boolean)?.also { hasUserConsent ->
            XMediatorLogger.debug(Category.inMobi) { "Consent: $hasUserConsent" }
            consentObject.put("gdpr_consent_available", hasUserConsent)
            if (params[KEY_ECONOMIC_AREA] == "eea") {
                consentObject.put("gdpr", "1")
            } else {
                consentObject.put("gdpr", "0")
            }
        }
    }
}
