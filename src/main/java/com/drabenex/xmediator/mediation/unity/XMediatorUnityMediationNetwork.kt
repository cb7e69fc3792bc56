/*
 * Serves as the mediation core's entry point for the Unity network. Each call parses its raw
 * params map into typed init or load params, and a parse failure short-circuits through
 * Either.flatMap and is returned as the error. initialize runs InitAction and records the params
 * in the shared SingleInit only on success, which is the state that isInitialized later queries.
 * The create methods apply consent flags first and then build an adapter. Interstitial and
 * rewarded both get UnityFullscreenAdapter, and banners get UnityBannerAdapter with the caller's
 * size and activity reference.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.unity.utils.InitAction
import com.unity3d.ads.metadata.MetaData
import java.lang.ref.WeakReference

class XMediatorUnityMediationNetwork : MediationNetwork {

    /**
     * Holds state for this network object only, shared between isInitialized and initialize.
     */
    private val initOrchestrator = SingleInit()

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> =
        UnityInitParams.createFrom(params as? Map<String, String>).flatMap {
            initOrchestrator.isInitializedFor(it)
        }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Consent metadata is written before parsing, so it is applied even when the params then
        // fail to parse.
        setupConsent(applicationContext, params)

        return UnityInitParams.createFrom(params as? Map<String, String>).flatMap { initParams ->
            InitAction().initialize(applicationContext, initParams).flatMap {
                // This runs only after InitAction succeeds, so a failed start leaves SingleInit
                // without these params.
                initOrchestrator.wasInitializedWith(initParams)
                success(Unit)
            }
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        setupConsent(application, params)

        // Load params are parsed per adapter, so an invalid map fails creation rather than a later
        // load.
        return UnityLoadParams.createFrom(params as? Map<String, String> ?: emptyMap()).flatMap {
            success(UnityFullscreenAdapter(it))
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        setupConsent(application, params)

        return UnityLoadParams.createFrom(params as? Map<String, String> ?: emptyMap()).flatMap {
            success(UnityFullscreenAdapter(it))
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        setupConsent(application, params)

        return UnityLoadParams.createFrom(params as? Map<String, String> ?: emptyMap()).flatMap {
            success(UnityBannerAdapter(bannerSize, it, activityWeakReference))
        }
    }

    /**
     * Each flag is written only when present and Boolean. A missing or non-Boolean value leaves
     * the Unity metadata untouched, and each flag that is written gets its own commit.
     */
    private fun setupConsent(context: Context, params: Map<String, Any>) {
        val data = MetaData(context)

        (params[KEY_HAS_USER_CONSENT] as? Boolean)?.let { isConsentGiven ->
            data["gdpr.consent"] = isConsentGiven
            data.commit()
        }

        (params[KEY_DO_NOT_SELL] as? Boolean)?.let { doNotSell ->
            data["privacy.consent"] = !doNotSell
            data.commit()
        }
    }
}

/**
 * Param keys read by setupConsent. Both hold Boolean values in the map passed by the core.
 */
private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
