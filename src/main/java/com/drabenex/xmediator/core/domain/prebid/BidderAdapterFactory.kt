/*
 * Factories that turn a network into a bidder adapter. The client one is suspending and also takes
 * a bid slot and consent; the server one takes only the network. Both report failure as an
 * AdapterLoadError.
 */
package com.drabenex.xmediator.core.domain.prebid

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork

/**
 * Creates a network's client bidder adapter of one ad type.
 */
interface BidderAdapterFactory {
    suspend fun create(
        network: ClientBidderNetwork,
        bidSlot: BidSlot,
        consent: ConsentConfiguration,
    ): Either<AdapterLoadError, BidderAdapter>
}

/**
 * Creates a network's server bidder adapter of one ad type.
 */
interface ServerBidderAdapterFactory {
    /**
     * Not suspending, unlike the client factory, so server adapter creation returns at once.
     */
    fun create(network: ServerBidderNetwork): Either<AdapterLoadError, ServerBidderAdapter>
}
