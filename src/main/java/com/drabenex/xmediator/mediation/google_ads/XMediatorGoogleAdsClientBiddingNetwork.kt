/*
 * Connects the Google Ads SDK to the mediation core as a client-side bidding network. initialize
 * parses the raw params into a ClientBiddingInitParams, stores it in one mutable field, applies
 * COPPA, and hands SDK startup to SingleInit. The three bidder factories (banner, interstitial,
 * video) read that stored state to build a biddable ad. Each biddable ad gets its own resolver,
 * logger, ECPM calculator and optional cache. Later the core passes the biddable ad back under
 * "google-ad", and the matching ad-adapter factory wraps it. If initialize or isInitialized has
 * not stored non-null params, every bidder factory fails with an Initialization error.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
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
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.mediation.google_ads.clientbidding.ClientBiddingInitParams
import com.drabenex.xmediator.mediation.google_ads.clientbidding.EcpmCalculator
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleAdsBannerBiddableAd
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleAdsInterstitialBiddableAd
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleAdsRewardedBiddableAd
import com.drabenex.xmediator.mediation.google_ads.clientbidding.adapter.GoogleAdsBannerBidderAdapter
import com.drabenex.xmediator.mediation.google_ads.clientbidding.adapter.GoogleAdsInterstitialBidderAdapter
import com.drabenex.xmediator.mediation.google_ads.clientbidding.adapter.GoogleAdsRewardedBidderAdapter
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsBannerAdViewCache
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsInterstitialAdCache
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsRewardedAdCache
import com.drabenex.xmediator.mediation.google_ads.domain.entities.Consent
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.infrastructure.AdStringServiceDefault
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.googleC2S
import com.drabenex.xmediator.mediation.google_ads.utils.setCOPPA
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers

class XMediatorGoogleAdsClientBiddingNetwork : MediationNetwork, ClientBidderNetwork {

    /**
     * Shared state for all factories. Both initialize and isInitialized overwrite it, and they
     * write null when parsing fails. The cache flags are read here when adapters are created, not
     * captured earlier.
     */
    private var clientBiddingInitParams: ClientBiddingInitParams? = null

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {

        // The two values are cast with as?, so a value of the wrong type counts as missing. For
        // example, an interstitial biddable ad under "google-ad" yields the RequestFailed error
        // below.
        val xMediatorPlacementId = params["google-placement-id"] as? String
        val googleAdsBannerBiddableAd = params["google-ad"] as? GoogleAdsBannerBiddableAd

        return if (xMediatorPlacementId == null || googleAdsBannerBiddableAd == null) {
            AdapterLoadError.RequestFailed(100001).error()
        } else {
            GoogleAdsBannerBidderAdapter(
                placementId = xMediatorPlacementId,
                biddableAd = googleAdsBannerBiddableAd,
                cache = if (clientBiddingInitParams?.bannerCacheEnabled == true) GoogleAdsBannerAdViewCache else null
            ).success
        }
    }

    override suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        clientBiddingInitParams?.let {
            // COPPA is reapplied on every bid, using the consent from the stored init params.
            setCOPPA(it.initParams.consent.isChildDirected)
            val loadParams = toLoadParams(config)
            val logger = GoogleLogger.buildLogger(loadParams, Category.googleC2S)
            val adStringService = AdStringServiceDefault("BAN")
            // No activity is available when bidding, so the resolver gets an empty reference.
            val adRequestResolver = AdRequestResolver(adStringService, loadParams, WeakReference(null))
            GoogleAdsBannerBiddableAd(
                it.applicationContext,
                config.bidSlot,
                adRequestResolver,
                config.bannerSize,
                loadParams,
                logger,
                EcpmCalculator(logger, loadParams.isTest, it.fullscreenEcpmV2Enabled),
                Dispatchers.Main,
                if (it.bannerCacheEnabled) GoogleAdsBannerAdViewCache else null
            ).success
        } ?: AdapterLoadError.Initialization.error()

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {

        // Uses the same keys and the same fixed error code as the banner path. Only the expected
        // biddable type differs.
        val xMediatorPlacementId = params["google-placement-id"] as? String
        val googleAdsInterstitialBiddableAd = params["google-ad"] as? GoogleAdsInterstitialBiddableAd

        return if (xMediatorPlacementId == null || googleAdsInterstitialBiddableAd == null) {
            AdapterLoadError.RequestFailed(100001).error()
        } else {
            GoogleAdsInterstitialBidderAdapter(
                placementId = xMediatorPlacementId,
                biddableAd = googleAdsInterstitialBiddableAd,
                cache = if (clientBiddingInitParams?.interstitialCacheEnabled == true) GoogleAdsInterstitialAdCache else null
            ).success
        }
    }


    /**
     * Mirrors the banner bidder, but with no banner size and with the interstitial cache flag and
     * tag.
     */
    override suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        clientBiddingInitParams?.let {
            setCOPPA(it.initParams.consent.isChildDirected)
            val loadParams = toLoadParams(config)
            val logger = GoogleLogger.buildLogger(loadParams, Category.googleC2S)
            val adStringService = AdStringServiceDefault("ITT")
            val adRequestResolver = AdRequestResolver(adStringService, loadParams, WeakReference(null))
            GoogleAdsInterstitialBiddableAd(
                it.applicationContext,
                config.bidSlot,
                adRequestResolver,
                logger,
                EcpmCalculator(logger, loadParams.isTest, it.fullscreenEcpmV2Enabled),
                Dispatchers.Main,
                if (it.interstitialCacheEnabled) GoogleAdsInterstitialAdCache else null
            ).success
        } ?: AdapterLoadError.Initialization.error()


    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {

        val xMediatorPlacementId = params["google-placement-id"] as? String
        val googleAdsRewardedBiddableAd = params["google-ad"] as? GoogleAdsRewardedBiddableAd

        return if (xMediatorPlacementId == null || googleAdsRewardedBiddableAd == null) {
            AdapterLoadError.RequestFailed(100001).error()
        } else {
            // Unlike the other two adapters, this one also reuses the biddable ad's logger, so bid
            // and show logs share one logger instance.
            GoogleAdsRewardedBidderAdapter(
                placementId = xMediatorPlacementId,
                biddableAd = googleAdsRewardedBiddableAd,
                logger = googleAdsRewardedBiddableAd.logger,
                cache = if (clientBiddingInitParams?.rewardedCacheEnabled == true) GoogleAdsRewardedAdCache else null
            ).success
        }
    }

    /**
     * Video bids are served by a rewarded biddable ad, and they share the rewarded cache flag with
     * createRewardedAdapter.
     */
    override suspend fun createVideoBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        clientBiddingInitParams?.let {
            setCOPPA(it.initParams.consent.isChildDirected)
            val loadParams = toLoadParams(config)
            val logger = GoogleLogger.buildLogger(loadParams, Category.googleC2S)
            val adStringService = AdStringServiceDefault("REW")
            val adRequestResolver = AdRequestResolver(adStringService, loadParams, WeakReference(null))
            GoogleAdsRewardedBiddableAd(
                it.applicationContext,
                config.bidSlot,
                adRequestResolver,
                logger,
                EcpmCalculator(logger, loadParams.isTest, it.fullscreenEcpmV2Enabled),
                Dispatchers.Main,
                if (it.rewardedCacheEnabled) GoogleAdsRewardedAdCache else null
            ).success
        } ?: AdapterLoadError.Initialization.error()

    /**
     * Builds load params keyed by the slot's bid ID, with the other slots left null or false. When
     * a field is read as null, these defaults apply: test false, mediation name "XMediator", focus
     * blocking false. Consent prefers the init params' consent, so config.consent is used only
     * when the field is null at read time.
     */
    private fun toLoadParams(config: BidderConfiguration): GoogleLoadParams =
        GoogleLoadParams(
            config.bidSlot.bidID,
            clientBiddingInitParams?.test ?: false,
            null,
            null,
            clientBiddingInitParams?.partnerName,
            null,
            null,
            null,
            clientBiddingInitParams?.initParams?.consent ?: toConsent(config.consent),
            clientBiddingInitParams?.mediationName ?: "XMediator",
            clientBiddingInitParams?.blockDescendantsFocusability ?: false,
            null,
            false
        )

    /**
     * Maps the core consent model to the Google one: doNotSell becomes ccpa. The
     * under-age-of-consent flag is always false because the configuration has no matching value.
     */
    private fun toConsent(consentConfiguration: ConsentConfiguration) = Consent(
        hasUserConsent = consentConfiguration.hasUserConsent,
        ccpa = consentConfiguration.doNotSell,
        isChildDirected = consentConfiguration.isChildDirected,
        economicArea = consentConfiguration.economicArea,
        isUnderAgeOfConsent = false
    )

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Any earlier value is replaced even when parsing fails, so a bad second call leaves the
        // bidder factories returning Initialization errors.
        clientBiddingInitParams = ClientBiddingInitParams.from(applicationContext, params)
        return if (clientBiddingInitParams != null) {
            // COPPA is applied before SingleInit.initialize starts the SDK.
            setCOPPA(clientBiddingInitParams!!.initParams.consent.isChildDirected)
            SingleInit.initialize(applicationContext, clientBiddingInitParams!!.initParams)
        } else {
            AdapterLoadError.Initialization.error()
        }
    }

    override suspend fun isInitialized(params: Map<String, Any>, applicationContext: Context): Either<AdapterLoadError, Boolean> {
        // Refreshing the stored params lets the bidder factories work even on an instance that
        // never had initialize called. The returned state comes only from SingleInit.
        clientBiddingInitParams = ClientBiddingInitParams.from(applicationContext, params)
        return SingleInit.isInitialized()
    }

}
