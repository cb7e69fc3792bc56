/*
 * Connects the IronSource demand-only SDK to the mediation and server-bidding interfaces.
 * initialize applies consent, parses init params, starts the SDK for interstitial and rewarded
 * units and records those params in a shared SingleInit; isInitialized asks the same SingleInit.
 * The adapter factories reapply consent, parse per-ad load params and build one adapter per
 * instance. Server bidder adapters fetch a bidding token using the application context from the
 * last recorded init params, so they depend on initialize having run.
 */
package com.drabenex.xmediator.mediation.ironsource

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
import com.ironsource.mediationsdk.IronSource
import java.lang.ref.WeakReference

class XMediatorIronSourceMediationNetwork : MediationNetwork, ServerBidderNetwork {

    /**
     * Shared state: written by initIronSource, read by isInitialized and by the bidder adapters'
     * token lookup.
     */
    private val initOrchestrator = SingleInit()

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // A parsing error short-circuits flatMap and is returned as is; otherwise SingleInit
        // decides whether these params were already used.
        return IronSourceInitParams
            .createFrom(applicationContext, params as? Map<String, String>)
            .flatMap { initOrchestrator.isInitializedFor(it) }
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Consent is applied before the params are parsed, so it takes effect even when parsing
        // then fails.
        setupConsentBeforeInit(Consent.createFrom(params))
        return IronSourceInitParams.createFrom(applicationContext, params as? Map<String, String>)
            .map { initIronSource(applicationContext, it) }
    }

    private fun initIronSource(applicationContext: Context, initParams: IronSourceInitParams) {
        // Mediation type is set ahead of the init call.
        IronSource.setMediationType(initParams.mediationName)
        IronSource.initISDemandOnly(
            applicationContext,
            initParams.appKey,
            IronSource.AD_UNIT.INTERSTITIAL,
            IronSource.AD_UNIT.REWARDED_VIDEO
        )
        // Params are recorded only after initISDemandOnly returns, and they are what
        // isInitializedFor and getServerParams later see.
        initOrchestrator.wasInitializedWith(initParams)
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        setupConsentAfterInit(Consent.createFrom(params))
        // Params that fail the cast become an empty map, leaving IronSourceLoadParams.createFrom
        // to produce the error.
        return IronSourceLoadParams.createFrom(params as? Map<String, String> ?: mapOf())
            .map { IronSourceInterstitialAdapter(activityWeakReference, it) }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        setupConsentAfterInit(Consent.createFrom(params))
        return IronSourceLoadParams.createFrom(params as? Map<String, String> ?: mapOf())
            .map { IronSourceRewardedAdapter(activityWeakReference, it) }
    }

    /**
     * Interstitial and video both get a fresh object of the same bidder adapter, always wrapped as
     * success.
     */
    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    private fun createServerBidderAdapter(): ServerBidderAdapter =
        object : ServerBidderAdapter {
            override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
                // Before any initialize, lastInitParams is null and a null context is passed to
                // the SDK.
                val token =
                    IronSource.getISDemandOnlyBiddingData(initOrchestrator.lastInitParams?.applicationContext)
                // A null or blank token is reported as Initialization; otherwise it is sent under
                // the buyer_uid key.
                return if (token.isNullOrBlank()) {
                    AdapterLoadError.Initialization.error()
                } else {
                    ServerBidderAdapterResponse(mapOf(TOKEN_KEY to token)).success()
                }
            }
        }

    /**
     * Do-not-sell is set only here, before init; after init only consent and child-directed are
     * reapplied.
     */
    private fun setupConsentBeforeInit(consent: Consent) {
        setHasUserConsent(consent.hasUserConsent)
        setDoNotSell(consent.doNotSell)
        setIsChildDirected(consent.isChildDirected)
    }

    private fun setupConsentAfterInit(consent: Consent) {
        setHasUserConsent(consent.hasUserConsent)
        setIsChildDirected(consent.isChildDirected)
    }

    private fun setHasUserConsent(hasUserConsent: Boolean?) {
        // A null value leaves the SDK's current setting untouched; the same holds for the two
        // metadata setters below.
        hasUserConsent?.let { IronSource.setConsent(hasUserConsent) }
    }

    private fun setDoNotSell(doNotSell: Boolean?) {
        // Booleans go to the SDK as the metadata strings "true" or "false".
        doNotSell?.let { IronSource.setMetaData(DO_NOT_SELL_KEY, if (it) "true" else "false") }
    }

    private fun setIsChildDirected(coppa: Boolean?) {
        coppa?.let { IronSource.setMetaData(IS_CHILD_DIRECTED_KEY, if (it) "true" else "false") }
    }
}

/**
 * TOKEN_KEY names the bidding token in server params; the other two are SDK metadata keys.
 */
private const val TOKEN_KEY = "buyer_uid"
private const val DO_NOT_SELL_KEY = "do_not_sell"
private const val IS_CHILD_DIRECTED_KEY = "is_child_directed"
