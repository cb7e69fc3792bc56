package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

// Bids for a banner slot of the banner's size (the bid ID is APS's slot UUID)
internal class ApsBidderBannerAdapter(
    bid: BidSlot,
    private val bannerSize: BannerSize,
    consent: ConsentConfiguration
) : ApsBidderAdapter(bid, consent) {

    override fun getDtbAdSizeByFormat(): DTBAdSize = DTBAdSize(bannerSize.width, bannerSize.height, bid.bidID)

    override fun customTargeting(dtbAdResponse: DTBAdResponse): Map<String, String> =
        dtbAdResponse.displayCustomTargeting()

    override fun getKeywords(dtbAdResponse: DTBAdResponse): String = dtbAdResponse.moPubKeywords
}

// The display targeting key-values, each with its values joined by commas
internal fun DTBAdResponse.displayCustomTargeting(): Map<String, String> =
    defaultDisplayAdsRequestCustomParams.mapValues { it.value.joinToString(",") }
