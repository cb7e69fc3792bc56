/*
 * Turns the result of a Pangle banner bid load into the value that a waiting caller resumes with.
 * Whichever of the two callbacks fires logs under the pangleBidding category. It then resumes the
 * held continuation with either an AdapterLoadError or a BidderAdapterResponse.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding

class PangleBannerC2SAdapterLoadListenerClosure internal constructor(
    private val safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>,
    private val adapter: PangleBannerC2SAdapter,
) : PAGBannerAdLoadListener {

    override fun onError(code: Int, message: String?) {
        XMediatorLogger.warning(Category.pangleBidding, PangleBannerC2SAdapterLoadListenerOnErrorClosure(adapter, code, message))
        // The Pangle error code and message are passed into RequestFailed unchanged.
        safeContinuation.resume(error(AdapterLoadError.RequestFailed(code, message)))
    }

    override fun onAdLoaded(ad: PAGBannerAd) {
        XMediatorLogger.info(Category.pangleBidding, PangleBannerC2SAdapterLoadListenerOnAdLoadedClosure(adapter))
        // Bid price as reported by Pangle in the ad's extra info, if present
        val price = ad.mediaExtraInfo["price"] as? Double
        // The price is null when the "price" entry is missing or is not a Double, so a boxed
        // Integer gives no price. A Double such as 1.25 becomes 1.25f. The loaded ad goes into the
        // map under "banner_request".
        val bidderAdapterResponse = BidderAdapterResponse(
            price?.toFloat(),
            mapOf("banner_request" to ad),
            bidType = adapter.bidSlot.bidType,
        )
        // The response takes its bid type from the adapter's bidSlot, not from the ad.
        safeContinuation.resume(success(bidderAdapterResponse))
    }
}
