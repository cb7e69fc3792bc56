/*
 * Wraps a Google interstitial ad as a client-side bidder. getBids either reuses an ad cached under
 * the bid slot's id or resolves an AdRequest and loads a fresh ad, then prices it with the eCPM
 * calculator and returns a bid response. The loaded ad is held in one mutable field that the
 * bidding, readiness, show and destroy paths all share, so isReady and onShowed only do anything
 * once getBids has stored an ad. Showing attaches a full-screen callback that forwards click,
 * dismiss, show-failure, impression and shown events to the adapter's notify helpers, and
 * onDestroy detaches that callback and drops the ad.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.google_ads.AdRequestResolver
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsCache
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnClickedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnDismissedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToShowOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnNetworkImpressionOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnShowedOrLog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class GoogleAdsInterstitialBiddableAd(
    private val context: Context,
    private val bidSlot: BidSlot,
    private val adRequestResolver: AdRequestResolver,
    private val logger: GoogleLogger,
    private val ecpmCalculator: EcpmCalculator,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val cache: GoogleAdsCache<InterstitialAd>?
) : InterstitialAdapter(), BidderAdapter {

    /**
     * Set by handleLoadedAd for cached and freshly loaded ads alike, even when pricing then fails;
     * only onDestroy clears it.
     */
    private var loadedAd: InterstitialAd? = null

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // The cache is checked first, and a network load happens only when no cache was supplied
        // or it holds nothing for bidSlot.bidID.
        return loadFromCache() ?: requestNewAd()
    }

    private fun loadFromCache(): Either<AdapterLoadError, BidderAdapterResponse>? {
        // Returns null both without a cache and on a miss, which sends getBids on to requestNewAd.
        val cachedAd = cache?.get(bidSlot.bidID) ?: return null
        return handleLoadedAd(cachedAd)
    }

    private suspend fun requestNewAd(): Either<AdapterLoadError, BidderAdapterResponse> {
        // getBids waits on this continuation, which either the resolver-failure branch or one of
        // the load callbacks below resumes, so each path must resume exactly once.
        return wrapCallback(mainDispatcher) { continuation ->
            adRequestResolver.resolve { result ->
                when (result) {
                    is Either.Success -> loadAd(result.value, continuation)
                    is Either.Error -> {
                        logger.error { "Ad request could not be resolved: ${result.error}" }
                        // A resolver failure ends the bid with that error, and InterstitialAd.load
                        // is never called.
                        continuation.resume(result.error.error())
                    }
                }
            }
        }
    }

    private fun loadAd(
        adRequest: AdRequest,
        continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) {
        // bidSlot.bidID serves both as the ad unit id for the load and as the cache key.
        InterstitialAd.load(context, bidSlot.bidID, adRequest, createAdLoadCallback(continuation))
    }

    private fun createAdLoadCallback(continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>): InterstitialAdLoadCallback {
        return object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadError: LoadAdError) {
                logger.info { "onAdFailedToLoad: $loadError" }
                // Google's numeric code and message are copied unchanged into a RequestFailed
                // error.
                continuation.resume(mapLoadError(loadError).error())
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                logger.info { "onAdLoaded: $interstitialAd" }
                // A fresh ad goes through the same pricing and caching path as a cached one.
                continuation.resume(handleLoadedAd(interstitialAd))
            }
        }
    }

    private fun handleLoadedAd(ad: InterstitialAd): Either<AdapterLoadError, BidderAdapterResponse> {
        loadedAd = ad

        // Only an ad that could be priced is saved to the cache, and a cache hit is saved again
        // under the same key. If calculateEcpmOf returns null, the ad stays in loadedAd but the
        // bid fails with code 100002.
        return ecpmCalculator.calculateEcpmOf(ad)?.let { ecpm ->
            cacheAd(ad)
            createSuccessResponse(ecpm)
        } ?: createEcpmEstimationError()
    }

    private fun cacheAd(ad: InterstitialAd) {
        cache?.save(bidSlot.bidID, ad)
    }

    private fun createSuccessResponse(ecpm: Float): Either<AdapterLoadError, BidderAdapterResponse> {
        // The response carries the eCPM as its price and puts this adapter instance in params next
        // to the placement id.
        return BidderAdapterResponse(
            price = ecpm,
            params = mapOf(
                "google-placement-id" to bidSlot.bidID,
                "google-ad" to this
            ),
            bidType = bidSlot.bidType
        ).success()
    }

    private fun createEcpmEstimationError(): Either<AdapterLoadError, BidderAdapterResponse> {
        val error = AdapterLoadError.RequestFailed(
            code = 100002,
            message = "Could not estimate ecpm for ad."
        )

        return error.error()
    }

    private fun mapLoadError(loadError: LoadAdError): AdapterLoadError {
        return AdapterLoadError.RequestFailed(
            code = loadError.code,
            message = loadError.message
        )
    }

    override val isReady: Boolean get() {
        // True whenever an ad was stored, including one whose eCPM could not be estimated.
        return loadedAd != null
    }

    override fun onLoad() {
        // Only relays the loaded event, because the actual loading already happened in getBids.
        loadListener?.onLoaded()
    }

    override fun onShowed(activity: Activity) {
        // Does nothing when no ad is held, for example after onDestroy. The callback is attached
        // before show so that events fired during showing reach the listeners.
        loadedAd?.run {
            fullScreenContentCallback = createShowCallback()
            show(activity)
        }
    }

    private fun createShowCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdClicked() {
                logger.debug { "onAdClicked" }
                notifyOnClickedOrLog(logger)
            }

            override fun onAdDismissedFullScreenContent() {
                logger.debug { "onAdDismissedFullScreenContent" }
                notifyOnDismissedOrLog(logger)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                logger.error { "onAdFailedToShowFullScreenContent: $adError" }
                // Only Google's error code is passed on, while the rest of adError is just logged.
                val showError = AdapterShowError.ShowFailed(adError.code)
                notifyOnFailedToShowOrLog(showError, logger)
            }

            override fun onAdImpression() {
                logger.debug { "onAdImpression" }
                notifyOnNetworkImpressionOrLog(logger)
            }

            override fun onAdShowedFullScreenContent() {
                logger.debug { "onAdShowedFullScreenContent" }
                notifyOnShowedOrLog(logger)
            }
        }
    }

    override fun onDestroy() {
        loadedAd?.let {
            // Clearing the callback stops a released ad from notifying this adapter afterwards.
            it.fullScreenContentCallback = null
            loadedAd = null
        }
    }
}
