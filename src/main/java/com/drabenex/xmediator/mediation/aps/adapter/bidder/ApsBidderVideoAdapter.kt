package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

private const val PLAYER_WIDTH = 320
private const val PLAYER_HEIGHT = 480

// Bids for a full-screen video slot (the bid ID is APS's slot UUID); its targeting makes a VAST ADM
internal class ApsBidderVideoAdapter(
    bid: BidSlot,
    consent: ConsentConfiguration
) : ApsBidderAdapter(bid, consent) {

    override fun getDtbAdSizeByFormat(): DTBAdSize = DTBAdSize.DTBVideo(PLAYER_WIDTH, PLAYER_HEIGHT, bid.bidID)

    override fun customTargeting(dtbAdResponse: DTBAdResponse): Map<String, String> =
        dtbAdResponse.defaultVideoAdsRequestCustomParams

    override fun getKeywords(dtbAdResponse: DTBAdResponse): String = dtbAdResponse.moPubKeywords
}
