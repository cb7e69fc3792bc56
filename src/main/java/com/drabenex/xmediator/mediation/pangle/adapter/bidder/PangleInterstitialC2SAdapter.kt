/*
 * Answers a client-side bid for a Pangle interstitial slot by loading the ad under the slot's bid
 * id. A load error resumes the bidding coroutine with RequestFailed carrying Pangle's code and
 * message. A loaded ad resumes it with a BidderAdapterResponse holding the price, the slot's bid
 * type, and the ad itself under interstitial_request for the later render.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding
import kotlin.coroutines.coroutineContext

// Bids by loading an interstitial of the slot: the loaded ad is the bid, shown later by PangleInterstitialC2SRender
internal class PangleInterstitialC2SAdapter(private val bidSlot: BidSlot) : BidderAdapter {

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> = wrapCallback(coroutineContext) { continuation ->
        PAGInterstitialAd.loadAd(bidSlot.bidID, PAGInterstitialRequest(), object : PAGInterstitialAdLoadListener {
            override fun onError(code: Int, message: String?) {
                XMediatorLogger.warning(Category.pangleBidding) { "Interstitial bid ${bidSlot.bidID}: onError ($code) $message" }
                continuation.resume(error(AdapterLoadError.RequestFailed(code, message)))
            }

            override fun onAdLoaded(ad: PAGInterstitialAd) {
                XMediatorLogger.info(Category.pangleBidding) { "Interstitial bid ${bidSlot.bidID}: onAdLoaded" }
                // The price is taken from mediaExtraInfo only when it is a Double; any other type
                // or a missing entry leaves it null.
                val price = ad.mediaExtraInfo["price"] as? Double
                // Converted to Float, so 1.25 becomes 1.25f, and a null price stays null in the
                // response.
                continuation.resume(success(BidderAdapterResponse(price?.toFloat(), mapOf("interstitial_request" to ad), bidType = bidSlot.bidType)))
            }
        })
    }
}
