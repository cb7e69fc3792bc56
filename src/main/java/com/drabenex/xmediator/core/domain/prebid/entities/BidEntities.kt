/*
 * Bidding data types. BidderConfiguration carries a slot and consent into adapter creation, and
 * BidderAdapterResponse is what an adapter returns. ClientBidResult and ServerBidResult pair each
 * outcome with its configuration. toPrebiddingResult flattens both result lists into the
 * PrebiddingResults form reported upward.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType

/**
 * Open so that the banner variant can add a size.
 */
open class BidderConfiguration(
    val bidSlot: BidSlot,
    val consent: ConsentConfiguration,
)

class BannerBidderConfiguration(
    bidSlot: BidSlot,
    consent: ConsentConfiguration,
    val bannerSize: BannerSize,
) : BidderConfiguration(bidSlot, consent)

/**
 * A client-side bid: its price, the params the winning adapter gets back, and the data for the backend.
 */
data class BidderAdapterResponse(
    val price: Float?,
    val params: Map<String, Any>,
    val serverData: Map<String, Any?> = emptyMap(),
    val bidType: BidType? = null,
    val auctionID: String? = null,
)

/**
 * Unlike client bid params, server params are strings only.
 */
data class ServerBidderAdapterResponse(val params: Map<String, String>)

data class ClientBidConfiguration(
    val auctionId: String,
    val adTag: String,
    val bidSlot: BidSlot,
) {
    /**
     * The bidder id reported for a client bid is its auctionId.
     */
    val bidderId: String get() = auctionId
}

data class ClientBid(
    val ecpm: Float?,
    val extras: Map<String, Any>,
) {
    /**
     * The same map as extras, under another name.
     */
    val params: Map<String, Any> get() = extras
}

data class ClientBidResult(
    val configuration: ClientBidConfiguration,
    val value: Either<InstanceError, ClientBid>,
    val latency: Duration,
)

data class ServerBidConfiguration(val bidderId: String)

data class ServerBid(val params: Map<String, Any>)

data class BidResult(
    val serverBidResults: List<ServerBidResult>,
    val clientBidResults: List<ClientBidResult>,
)

/**
 * Server results come first, then client results, and each list keeps its order. Server successes
 * report null price and latency; client successes carry ecpm and latency in ms. For example, one
 * server and two client results give three entries: server, client 1, client 2.
 */
fun BidResult.toPrebiddingResult(): PrebiddingResults = PrebiddingResults(
    serverBidResults.map {
        when (val value = it.value) {
            is Either.Success -> PrebidResult.Success(it.configuration.bidderId, null, null)
            is Either.Error -> PrebidResult.Failure(it.configuration.bidderId, value.error)
        }
    } + clientBidResults.map {
        when (val value = it.value) {
            is Either.Success -> PrebidResult.Success(it.configuration.bidderId, value.value.ecpm, it.latency.inMilliseconds())
            is Either.Error -> PrebidResult.Failure(it.configuration.bidderId, value.error)
        }
    },
)
