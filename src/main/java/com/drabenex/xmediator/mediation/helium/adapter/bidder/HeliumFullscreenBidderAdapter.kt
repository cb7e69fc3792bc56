/*
 * Produces a bid for a fullscreen ad slot by loading an ad through the Helium SDK and turning the
 * load result into either an AdapterLoadError or a BidderAdapterResponse. getBids first checks an
 * optional cache keyed by the slot's bid ID and answers from it without loading. On a miss it
 * suspends until the SDK's load listener fires, then handleHeliumLoadResult routes the result to
 * the priced-success, request-failure, missing-price or unexpected-error path. A priced ad is put
 * into the cache, when caching is on, before the response is built around it.
 */
package com.drabenex.xmediator.mediation.helium.adapter.bidder

import android.content.Context
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.ChartboostMediationAdLoadRequest
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdListener
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadListener
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadResult
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException
import com.chartboost.heliumsdk.domain.ChartboostMediationError
import com.chartboost.heliumsdk.domain.Keywords
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork
import com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork.Companion.NO_ECPM_ERROR
import com.drabenex.xmediator.mediation.helium.adapter.HeliumFullscreenCache
import com.drabenex.xmediator.mediation.helium.entities.findTrackName
import com.drabenex.xmediator.mediation.helium.entities.toServerParams
import com.drabenex.xmediator.mediation.helium.utils.helium
import kotlin.coroutines.coroutineContext

internal class HeliumFullscreenBidderAdapter(
    private val context: Context,
    private val bidderConfiguration: BidderConfiguration
) : BidderAdapter {

    private val bidSlot = bidderConfiguration.bidSlot

    /**
     * The getter re-reads the flag on every access, so cache is null whenever
     * cacheFullscreenEnabled is false at that moment, and every cache get and put below is
     * skipped.
     */
    private val cache: HeliumFullscreenCache?
        get() = HeliumFullscreenCache.takeIf { XMediatorHeliumMediationNetwork.cacheFullscreenEnabled }

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // A hit returns straight away with the stored price and ad, so no SDK load is issued for
        // that bid ID.
        cache?.get(bidSlot.bidID)?.let { cached ->
            return handledBidSuccessful(cached.price, cached.fullscreen)
        }

        // The block gets a continuation that the load listener resumes with the mapped result, and
        // that result is what getBids returns.
        return wrapCallback(coroutineContext) { continuation ->
            HeliumSdk.loadFullscreenAdFromJava(
                context,
                ChartboostMediationAdLoadRequest(bidSlot.bidID, Keywords()),
                EmptyFullscreenAdListener(),
                object : ChartboostMediationFullscreenAdLoadListener {
                    // The same callback reports both success and failure, so the result is mapped
                    // here instead of being split across separate callbacks.
                    override fun onAdLoaded(result: ChartboostMediationFullscreenAdLoadResult) {
                        continuation.resume(handleHeliumLoadResult(result))
                    }
                }
            )
        }
    }

    /**
     * A non-null ad wins; the error field is only consulted when ad is null.
     */
    internal fun handleHeliumLoadResult(loadFullscreenAd: ChartboostMediationFullscreenAdLoadResult) =
        loadFullscreenAd.ad?.let {
            fullscreenLoaded(it)
        } ?: fullscreenFailToLoad(loadFullscreenAd)

    /**
     * If both ad and error are null, the result becomes AdapterLoadError.Unexpected.
     */
    private fun fullscreenFailToLoad(loadFullscreenAd: ChartboostMediationFullscreenAdLoadResult) =
        loadFullscreenAd.error?.let { handleRequestFail(it) } ?: handledUnexpectedError()


    private fun handledUnexpectedError(): Either<AdapterLoadError, BidderAdapterResponse> {
        XMediatorLogger.error(Category.helium) { "${bidSlot.adType} - Fail to Load With No Error" }
        return error(AdapterLoadError.Unexpected)
    }

    private fun handleRequestFail(chartboostError: ChartboostMediationError): Either<AdapterLoadError, BidderAdapterResponse> {
        XMediatorLogger.info(Category.helium) { "${bidSlot.adType} - Loaded with Error = code: ${chartboostError.code} message: ${chartboostError.message} cause: ${chartboostError.cause} resolution: ${chartboostError.resolution} " }
        // The enum constant's ordinal and name become the numeric code and name of RequestFailed,
        // so the code depends on the enum's declaration order.
        return error(
            AdapterLoadError.RequestFailed(
                chartboostError.ordinal,
                chartboostError.name,
                chartboostError.cause
            )
        )
    }

    private fun fullscreenLoaded(ad: ChartboostMediationFullscreenAd): Either<AdapterLoadError, BidderAdapterResponse> {
        XMediatorLogger.info(Category.helium) { "${bidSlot.adType} - Loaded  with bidInfo: ${ad.winningBidInfo}" }
        // The price comes from the "price" entry of the bid info, for example "1.25" becomes 1.25.
        // A missing or unparsable value such as "abc" goes to handleBidWithoutPrice, and that ad
        // is never cached.
        ad.winningBidInfo["price"]?.toDoubleOrNull()?.let { price ->
            cache?.put(bidSlot.bidID, HeliumFullscreenCache.FullscreenCached(ad, price))
            return handledBidSuccessful(price, ad)
        } ?: return handleBidWithoutPrice()
    }

    private fun handleBidWithoutPrice(): Either<AdapterLoadError, BidderAdapterResponse> {
        XMediatorLogger.error(Category.helium) { "${bidSlot.adType} - Loaded but no price in bid info" }
        // NO_ECPM_ERROR is the code and the name is null, which separates this case from
        // SDK-reported failures.
        return error(AdapterLoadError.RequestFailed(NO_ECPM_ERROR, null, "No price in bid info"))
    }

    private fun handledBidSuccessful(
        price: Double,
        ad: ChartboostMediationFullscreenAd
    ) = success(
        BidderAdapterResponse(
            price = price.toFloat(),
            params = createParams(ad),
            serverData = ad.winningBidInfo.toServerParams(),
            bidType = bidSlot.bidType,
            auctionID = ad.winningBidInfo.findTrackName(bidderConfiguration)
        )
    )

    /**
     * The response params carry the loaded ad object itself alongside the bid ID.
     */
    private fun createParams(ad: ChartboostMediationFullscreenAd) =
        mapOf(
            "cached_ad" to ad,
            "placement_id" to bidSlot.bidID
        )

    /**
     * Every callback is a no-op; an instance only fills the load call's required ad listener
     * argument.
     */
    class EmptyFullscreenAdListener : ChartboostMediationFullscreenAdListener {

        override fun onAdClicked(ad: ChartboostMediationFullscreenAd) {
            // No op
        }

        override fun onAdClosed(
            ad: ChartboostMediationFullscreenAd,
            error: ChartboostMediationAdException?
        ) {
            // No op
        }

        override fun onAdExpired(ad: ChartboostMediationFullscreenAd) {
            // No op
        }

        override fun onAdImpressionRecorded(ad: ChartboostMediationFullscreenAd) {
            // No op
        }

        override fun onAdRewarded(ad: ChartboostMediationFullscreenAd) {
            // No op
        }
    }
}
