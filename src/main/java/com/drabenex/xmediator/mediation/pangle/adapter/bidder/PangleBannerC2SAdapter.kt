/*
 * Answers a client-side bid request for a Pangle banner slot by loading a banner of the requested
 * size under the slot's bid id.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.wrapCallback
import kotlin.coroutines.coroutineContext

// Bids by loading a banner of the slot: the loaded ad is the bid, shown later by PangleBannerC2SRender
internal class PangleBannerC2SAdapter(
    private val bannerSize: BannerSize,
    internal val bidSlot: BidSlot,
) : BidderAdapter {

    /**
     * wrapCallback hands the block a continuation (it). PangleBannerC2SAdapterLoadListenerClosure
     * receives it together with this adapter, whose bidSlot is internal and so readable from
     * there.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> = wrapCallback(coroutineContext) {
        PAGBannerAd.loadAd(
            bidSlot.bidID,
            PAGBannerRequest(PAGBannerSize(bannerSize.width, bannerSize.height)),
            PangleBannerC2SAdapterLoadListenerClosure(it, this),
        )
    }
}
