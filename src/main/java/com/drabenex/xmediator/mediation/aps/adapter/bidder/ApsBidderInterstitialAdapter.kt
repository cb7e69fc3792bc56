/*
 * Supplies the interstitial-specific parts of an APS bid. These are the slot size for the request,
 * plus the targeting map and keywords read from APS's response.
 */
package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

// Bids for a full-screen display slot (the bid ID is APS's slot UUID)
internal class ApsBidderInterstitialAdapter(
    bid: BidSlot,
    consent: ConsentConfiguration
) : ApsBidderAdapter(bid, consent) {

    override fun getDtbAdSizeByFormat(): DTBAdSize = DTBAdSize.DTBInterstitialAdSize(bid.bidID)

    /**
     * Shares the banner's display targeting, with each key's values joined by commas.
     */
    override fun customTargeting(dtbAdResponse: DTBAdResponse): Map<String, String> =
        dtbAdResponse.displayCustomTargeting()

    override fun getKeywords(dtbAdResponse: DTBAdResponse): String = dtbAdResponse.moPubKeywords
}
