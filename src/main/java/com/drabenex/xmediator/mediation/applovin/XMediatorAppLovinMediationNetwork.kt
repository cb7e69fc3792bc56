/*
 * Connects the AppLovin SDK to the mediation network contract. initialize applies consent flags,
 * parses init params, builds an SDK instance from them and suspends until the SDK reports that it
 * is ready, recording those params in SingleInit. isInitialized asks the same SingleInit whether
 * the given params were already recorded. The create*Adapter methods reapply consent, parse load
 * params and wrap the shared appLovinSdk field in a format-specific adapter, so initialize must
 * have succeeded first.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.app.Application
import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.applovin.utils.appLovin
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class XMediatorAppLovinMediationNetwork : MediationNetwork {

    /**
     * Assigned only by initialize after init params parse; any adapter factory called before that
     * throws UninitializedPropertyAccessException when it reads this field.
     */
    private lateinit var appLovinSdk: AppLovinSdk
    /**
     * Shared between awaitInitialization, which records params when the SDK callback fires, and
     * isInitialized, which queries them.
     */
    private val initOrchestrator = SingleInit()

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> {
        // Because of type erasure the cast only checks that params is a Map, so values that are
        // not strings are not filtered out here.
        return AppLovinInitParams.createFrom(params as? Map<String, String>).flatMap { initParams ->
            initOrchestrator.isInitializedFor(initParams)
        }
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // Consent runs before parsing, so the flags take effect even when the init params are
        // invalid and an error is returned.
        updateConsent(params, applicationContext)

        // An invalid params map returns early, leaving appLovinSdk unassigned and nothing recorded
        // in initOrchestrator.
        val initParams = when (val result = AppLovinInitParams.createFrom(params as? Map<String, String>)) {
            is Either.Error -> return error(result.error)
            is Either.Success -> result.value
        }
        appLovinSdk = createAppLovinSdk(applicationContext, initParams)
        // Suspends until the SDK's init callback fires, so success is only returned after
        // initialization completes.
        awaitInitialization(appLovinSdk, initParams)

        return success(Unit)
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        updateConsent(params, application)
        // A parse error passes through flatMap unchanged; only valid load params produce an
        // adapter around the SDK built by initialize.
        return AppLovinLoadParams.createFrom(params as? Map<String, String> ?: emptyMap()).flatMap { loadParams ->
            success(AppLovinInterstitialAdapter(application, appLovinSdk, loadParams))
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        updateConsent(params, application)
        return AppLovinLoadParams.createFrom(params as? Map<String, String> ?: emptyMap()).flatMap { loadParams ->
            success(AppLovinRewardedAdapter(appLovinSdk, loadParams))
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        updateConsent(params, application)
        return AppLovinLoadParams.createFrom(params as? Map<String, String> ?: emptyMap()).flatMap { loadParams ->
            success(
                AppLovinBannerAdapter(
                    appLovinSdk,
                    loadParams,
                    application,
                    bannerSize,
                )
            )
        }
    }

    private suspend fun createAppLovinSdk(
        applicationContext: Context,
        initParams: AppLovinInitParams,
    ): AppLovinSdk {
        val settings = createInitSettings(applicationContext, initParams)
        // The instance is tagged with the mediation name and a fixed plugin version string before
        // it is returned.
        val sdk = AppLovinSdk.getInstance(initParams.sdkKey, settings, applicationContext)
        sdk.mediationProvider = initParams.mediationName
        sdk.setPluginVersion("11.10.1.0")
        return sdk
    }

    private suspend fun createInitSettings(
        applicationContext: Context,
        initParams: AppLovinInitParams,
    ): AppLovinSdkSettings {
        return AppLovinSdkSettings(applicationContext).apply {
            // The test flag drives both the creative debugger and registering this device's own
            // advertising id as a test device.
            setCreativeDebuggerEnabled(initParams.isTest)
            setTestDeviceAdvertisingIds(getTestAdvertisingIds(applicationContext, initParams.isTest))
            setVerboseLogging(initParams.isVerbose)
        }
    }

    private suspend fun awaitInitialization(sdk: AppLovinSdk, initParams: AppLovinInitParams) {
        // The callback records initParams before resuming, so once initialize returns,
        // isInitialized already sees those params.
        wrapCallback(coroutineContext) { safeContinuation: SafeContinuation<Unit> ->
            sdk.initializeSdk { _ ->
                initOrchestrator.wasInitializedWith(initParams)
                safeContinuation.resume(Unit)
            }
        }
    }

    private suspend fun getTestAdvertisingIds(context: Context, isTest: Boolean): List<String> {
        // The advertising id lookup happens only in test mode; otherwise no test device ids are
        // set.
        if (isTest)
            return listOf(getGAID(context))
        return emptyList()
    }

    // The advertising id lookup blocks, so it runs on the IO dispatcher
    private suspend fun getGAID(context: Context): String {
        return withContext(Dispatchers.IO) {
            // A null id becomes an empty string, which still ends up as the single entry in the
            // test device list.
            AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
        }
    }

    /**
     * Each flag is applied only when its key is present and its value is a Boolean; a missing key
     * or a value of another type, such as the string "true", leaves the current SDK setting
     * untouched. initialize and every factory call this, so each call pushes the latest values.
     */
    private fun updateConsent(params: Map<String, Any>, context: Context) {
        (params[KEY_HAS_USER_CONSENT] as? Boolean)?.let {
            XMediatorLogger.debug(Category.appLovin) { "Setting AppLovin hasUserConsent: $it" }
            AppLovinPrivacySettings.setHasUserConsent(it, context)
        }

        (params[KEY_DO_NOT_SELL] as? Boolean)?.let {
            XMediatorLogger.debug(Category.appLovin) { "Setting AppLovin doNotSell: $it" }
            AppLovinPrivacySettings.setDoNotSell(it, context)
        }
    }
}

/**
 * Keys that updateConsent reads from the params map passed to initialize and to each adapter
 * factory.
 */
private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
