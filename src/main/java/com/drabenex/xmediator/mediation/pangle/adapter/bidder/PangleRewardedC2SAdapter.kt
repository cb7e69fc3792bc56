/*
 * Runs a client-side bid for one slot. It asks the Pangle SDK to load a rewarded ad under the
 * slot's bid id and suspends until the load listener answers. A load error becomes an error result
 * that carries the SDK code and message. A loaded ad becomes a bid response with the price from
 * the ad's media extra info and the ad itself stored under "rewarded_request".
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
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

// Bids by loading a rewarded ad of the slot: the loaded ad is the bid, shown later by PangleRewardedC2SRender
internal class PangleRewardedC2SAdapter(private val bidSlot: BidSlot) : BidderAdapter {

    /**
     * wrapCallback turns the listener into a suspending result, and each listener branch resumes
     * the continuation exactly once.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> = wrapCallback(coroutineContext) { continuation ->
        PAGRewardedAd.loadAd(bidSlot.bidID, PAGRewardedRequest(), object : PAGRewardedAdLoadListener {
            override fun onError(code: Int, message: String?) {
                XMediatorLogger.warning(Category.pangleBidding) { "Rewarded bid ${bidSlot.bidID}: onError ($code) $message" }
                continuation.resume(error(AdapterLoadError.RequestFailed(code, message)))
            }

            override fun onAdLoaded(ad: PAGRewardedAd) {
                XMediatorLogger.info(Category.pangleBidding) { "Rewarded bid ${bidSlot.bidID}: onAdLoaded" }
                // A price that is missing or not stored as a Double gives a null price rather than
                // a failure; a stored 1.25, for example, becomes 1.25f.
                val price = ad.mediaExtraInfo["price"] as? Double
                continuation.resume(success(BidderAdapterResponse(price?.toFloat(), mapOf("rewarded_request" to ad), bidType = bidSlot.bidType)))
            }
        })
    }
}
