/*
 * Connects the Mintegral SDK to the mediation core by initializing the SDK, creating interstitial
 * and rewarded adapters, and supplying server-bidding parameters. initialize parses the
 * credentials, gives the token cache the context, applies consent and then starts the SDK. On
 * success it records the params in initOrchestrator, sets isInitialized and starts a background
 * bidder-token fetch. isInitialized reads that shared state, and every server bidder adapter reads
 * tokens from the same bidderTokenProviderCache.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import android.app.Application
import android.content.Context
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
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.mintegral.adapters.CustomAdapterFactory
import com.drabenex.xmediator.mediation.mintegral.utils.BidderTokenProviderCache
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import com.mbridge.msdk.system.a
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class XMediatorMintegralMediationNetwork : MediationNetwork, ServerBidderNetwork {

    private val customAdapterFactory = CustomAdapterFactory()
    /**
     * Receives the params of each successful init and answers isInitialized queries for a given
     * set of params.
     */
    private val initOrchestrator = SingleInit()
    /**
     * Set to true only in onInitSuccess and back to false in onInitFail.
     */
    private val isInitialized = AtomicBoolean(false)
    private val bidderTokenProviderCache = BidderTokenProviderCache()
    /**
     * Runs bidder-token fetches off the main thread; SupervisorJob keeps one failed fetch from
     * cancelling the scope for later launches.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Before any successful init, the answer is false even when the params are invalid.
        if (isInitialized.get().not()) {
            return false.success()
        }
        // After init, invalid params still surface as an error, and valid ones go to
        // initOrchestrator.
        return when (val either = MintegralInitParams.createFrom(params)) {
            is Either.Error -> either.error.error()
            is Either.Success -> initOrchestrator.isInitializedFor(either.value)
        }
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        return when (val either = MintegralInitParams.createFrom(params)) {
            is Either.Error -> either.error.error()
            is Either.Success -> {
                // Suspends the caller until the SDK listener fires, and the Either passed to
                // callback becomes the result of initialize.
                wrapCallback(Dispatchers.Main) { continuation ->
                    initMintegral(
                        either.value,
                        applicationContext
                    ) { result -> continuation.resume(result) }
                }
            }
        }
    }

    /**
     * The order matters: the cache gets the context first, and consent is set before sdk.init is
     * called.
     */
    private fun initMintegral(
        initParams: MintegralInitParams,
        applicationContext: Context,
        callback: (Either<AdapterLoadError, Unit>) -> Unit
    ){
        bidderTokenProviderCache.initialize(applicationContext)
        val sdk: a = MBridgeSDKFactory.getMBridgeSDK()
        val configurationMap = sdk.getMBConfigurationMap(initParams.appId, initParams.appKey)

        setupConsent(applicationContext, sdk, initParams)

        sdk.init(configurationMap, applicationContext.applicationContext, object : SDKInitStatusListener {
            override fun onInitSuccess() {
               // The fetch is launched and not awaited, so the success callback is not delayed by
               // it.
               coroutineScope.launch { bidderTokenProviderCache.fetchBidderToken() }
                initOrchestrator.wasInitializedWith(initParams)
                isInitialized.set(true)
                callback.invoke(
                    Unit.success()
                )
            }

            override fun onInitFail(error: String) {
                // The SDK's error text is only logged, and the caller gets the generic
                // Initialization error.
                XMediatorLogger.error(Category.mintegral) { "Mintegral initialization failed: $error" }
                callback.invoke(AdapterLoadError.Initialization.error())
                // This resets the flag, so isInitialized reports false again even after an earlier
                // successful init.
                isInitialized.set(false)
            }

        })
    }

    /**
     * The false flag passed to customAdapterFactory.create is the only input that differs from the
     * rewarded path, which passes true.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        when (val either = MintegralLoadParams.createFrom(params)) {
            is Either.Error -> either.error.error()
            is Either.Success -> MintegralInterstitialAdapter(
                either.value,
                activityWeakReference,
                customAdapterFactory.create(either.value, false)
            ).success()
        }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        return when (val either = MintegralLoadParams.createFrom(params)) {
            is Either.Error -> either.error.error()
            is Either.Success -> MintegralRewardedAdapter(
                either.value,
                activityWeakReference,
                customAdapterFactory.create(either.value, true)
            ).success()
        }
    }

    /**
     * A flag is applied only when supplied, and null skips the call. hasUserConsent maps to status
     * 1 for true and 0 for false, and doNotSell goes straight to setDoNotTrackStatus.
     */
    private fun setupConsent(applicationContext: Context, sdk: a, initParams: MintegralInitParams) {
        initParams.hasUserConsent?.let {
            val status = if (it) 1 else 0
            sdk.setConsentStatus(applicationContext, status)
        }
        initParams.doNotSell?.let {
            sdk.setDoNotTrackStatus(it)
        }
    }

    /**
     * Each of the three formats gets a fresh adapter and never returns an error itself.
     */
    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter().success()
    }

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter().success()
    }

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter().success()
    }

    /**
     * Every adapter built here shares the network's bidderTokenProviderCache and asks it for a
     * token on each getServerParams call.
     */
    private fun createServerBidderAdapter() = object : ServerBidderAdapter {
        override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
            val bidderToken = bidderTokenProviderCache.fetchBidderToken()
            // A null token is reported as an Initialization error instead of sending an empty
            // buyer_uid.
            if (bidderToken == null) {
                return AdapterLoadError.Initialization.error()
            } else {
                return ServerBidderAdapterResponse(
                    mapOf(
                        "buyer_uid" to bidderToken,
                        "sdk_version" to "MAL_16.4.81"
                    )
                ).success()
            }
        }
    }
}
