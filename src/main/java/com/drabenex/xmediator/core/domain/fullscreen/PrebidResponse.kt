/*
 * Converts a prebid response (bidder name, eCPM and targeting map) into client bid objects.
 * toClientBid carries the eCPM and turns the targeting map into keywords. toClientBidResult wraps
 * that bid as a success, together with a fixed configuration, slot and duration.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBid
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal data class PrebidResponse(
    val name: String,
    val ecpm: Float,
    val targeting: Map<String, Any>
) {

    fun toClientBid(): ClientBid {
        return ClientBid(
            ecpm = ecpm,
            extras = mapOf(
                "keywords" to TargetingParser().toKeywords(targeting)
            )
        )
    }

    fun toClientBidResult(): ClientBidResult {
        // Only adTag changes with the response. The auction id, the interstitial MRAID slot and
        // the Duration are the same on every call.
        return ClientBidResult(
            ClientBidConfiguration(
                auctionId = "bidder-id",
                adTag = name,
                BidSlot(
                    AdType.INTERSTITIAL,
                    "12345",
                    BidType.MRAID
                )
            ),
            toClientBid().success(),
            Duration(100L)
        )
    }
}
