/*
 * Fetches a banner bid from the Helium SDK and turns it into a bid response for the mediation
 * core. getBids suspends through wrapCallback until loadAd resumes the continuation. That happens
 * at once when the banner cache holds an ad for the slot's bid ID, or later from the SDK's
 * onAdCached callback. A load with a numeric price is stored in the cache when caching is enabled
 * and reported as a success whose load params carry the ad. A missing price or an SDK error
 * becomes an AdapterLoadError. heliumBannerAd is shared state and must be set before a response is
 * built, because createLoadParams reads it.
 */
package com.drabenex.xmediator.mediation.helium.adapter.bidder

import android.content.Context
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.ad.HeliumBannerAdListener
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork
import com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork.Companion.NO_ECPM_ERROR
import com.drabenex.xmediator.mediation.helium.adapter.HeliumBannerCache
import com.drabenex.xmediator.mediation.helium.entities.findTrackName
import com.drabenex.xmediator.mediation.helium.entities.toServerParams
import com.drabenex.xmediator.mediation.helium.utils.helium
import kotlin.coroutines.coroutineContext

class HeliumBannerBidderAdapter(
    private val context: Context,
    private val bidderConfiguration: BannerBidderConfiguration,
) : BidderAdapter {

    /**
     * Set by loadAd from either a cache hit or a newly created SDK ad, and read when building load
     * params and when caching a fresh load.
     */
    private var heliumBannerAd: HeliumBannerAd? = null
    private val bidSlot = bidderConfiguration.bidSlot

    /**
     * Re-evaluated on every access, so cacheBannerEnabled is checked at each lookup and store;
     * when it is false this is null and both are skipped.
     */
    private val cache
        get() = HeliumBannerCache.takeIf {
            XMediatorHeliumMediationNetwork.cacheBannerEnabled
        }

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        wrapCallback(coroutineContext) { loadAd(it) }

    private fun loadAd(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        XMediatorLogger.debug(Category.helium) { "${bidSlot.adType}: onLoad" }
        // A cache hit resumes right away with the stored price and bid info and never calls load,
        // so no SDK request is made for this bid ID.
        cache?.get(bidSlot.bidID)?.let {
            heliumBannerAd = it.banner
            safeContinuation.resume(handledBidSuccessful(it.price, it.winningBidInfo))
        } ?: let {
            heliumBannerAd = HeliumBannerAd(
                context,
                bidSlot.bidID,
                getBannerSize(),
                object : HeliumBannerAdListener {
                    override fun onAdCached(
                        placementName: String,
                        loadId: String,
                        winningBidInfo: Map<String, String>,
                        error: ChartboostMediationAdException?
                    ) {
                        // Both success and failure arrive through this one callback; a null error
                        // means the ad loaded.
                        safeContinuation.resume(handleLoadResult(error, winningBidInfo))
                    }

                    override fun onAdClicked(placementName: String) {
                        // Not Tracking in Bidder
                    }

                    override fun onAdImpressionRecorded(placementName: String) {
                        // Not Tracking in Bidder
                    }
                })
            // The field is assigned before load is called, so handleLoaded can find the ad to
            // cache and to put into the load params.
            heliumBannerAd?.load()
        }
    }

    private fun createLoadParams(): Map<String, Any> {
        val params = mutableMapOf<String, Any>(
            Pair("placement_id", bidSlot.bidID)
        )

        heliumBannerAd?.let {
            // The ad instance itself goes into the params under cached_ad; the key is left out
            // only if heliumBannerAd is null at this point.
            params["cached_ad"] = it
        }
        return params
    }

    private fun getBannerSize(): HeliumBannerAd.HeliumBannerSize {
        // Example: BannerSize.Mrec maps to MEDIUM, and any size not listed here falls back to
        // STANDARD.
        return when (bidderConfiguration.bannerSize) {
            BannerSize.Phone -> HeliumBannerAd.HeliumBannerSize.STANDARD
            BannerSize.Tablet -> HeliumBannerAd.HeliumBannerSize.LEADERBOARD
            BannerSize.Mrec -> HeliumBannerAd.HeliumBannerSize.MEDIUM
            else -> HeliumBannerAd.HeliumBannerSize.STANDARD
        }
    }

    // region Load Results

    private fun handleLoadResult(
        error: ChartboostMediationAdException?,
        winningBidInfo: Map<String, String>
    ): Either<AdapterLoadError, BidderAdapterResponse> =
        when (error) {
            null -> {
                handleLoaded(winningBidInfo)
            }

            else ->
                handleFailToLoad(error)
        }

    private fun handleLoaded(winningBidInfo: Map<String, String>): Either<AdapterLoadError, BidderAdapterResponse> {
        XMediatorLogger.info(Category.helium) {
            "${bidSlot.adType} - Loaded  with bidInfo: $winningBidInfo"
        }

        // Plain let, not ?.let, so a null price is handled inside the block. Example: price "1.25"
        // parses to 1.25, is cached, and is reported as 1.25f. A missing or non-numeric price such
        // as "abc" gives null and a NO_ECPM_ERROR failure with nothing cached.
        return winningBidInfo["price"]?.toDoubleOrNull().let { price ->
            if (price != null) {
                // Stores only when an ad exists and caching is enabled, and does so before the
                // success response is built.
                heliumBannerAd?.let { cache?.put(bidSlot.bidID, HeliumBannerCache.BannerCached(it, price, winningBidInfo)) }
                handledBidSuccessful(price, winningBidInfo)
            } else {
                XMediatorLogger.error(Category.helium) {
                    "${bidSlot.adType} - Loaded but no price in bid info"
                }
                error(
                    AdapterLoadError.RequestFailed(
                        NO_ECPM_ERROR,
                        reason = "No price in bid info",
                    )
                )
            }
        }
    }

    /**
     * Shared by the cache-hit and fresh-load paths; the Double price is narrowed to Float for the
     * response.
     */
    private fun handledBidSuccessful(
        price: Double,
        winningBidInfo: Map<String, String>
    ) = success(
        BidderAdapterResponse(
            price.toFloat(),
            createLoadParams(),
            winningBidInfo.toServerParams(),
            bidSlot.bidType,
            winningBidInfo.findTrackName(bidderConfiguration)
        )
    )

    private fun handleFailToLoad(error: ChartboostMediationAdException): Either<AdapterLoadError, BidderAdapterResponse> =
        error.chartboostMediationError.let { heliumError ->
            XMediatorLogger.info(Category.helium) {
                "${bidSlot.adType} - Loaded with Error = code: ${heliumError.code} message: ${heliumError.message} cause: ${heliumError.cause} resolution: ${heliumError.resolution} "
            }
            // The SDK error's enum ordinal and name are passed on as the failure's code and text,
            // together with its cause.
            error(
                AdapterLoadError.RequestFailed(
                    heliumError.ordinal,
                    heliumError.name,
                    heliumError.cause
                )
            )
        }
}
