/*
 * Picks the network builder to call for each ad format when bidder adapters are created. The three
 * client factories wrap the bid slot and consent in a configuration and call the network's banner,
 * interstitial or video method. The banner factory also converts its fixed Banner.Size with
 * BannerSize.from. The three server factories take only the network and call its matching method;
 * rewarded maps to the video methods on both sides.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration

/**
 * The size is fixed when the factory is built, so each banner size needs its own factory instance.
 */
internal class BannerBidderAdapterFactory(private val size: Banner.Size) : BidderAdapterFactory {
    override suspend fun create(network: ClientBidderNetwork, bidSlot: BidSlot, consent: ConsentConfiguration) =
        network.createBannerBidderAdapter(BannerBidderConfiguration(bidSlot, consent, BannerSize.from(size)))
}

internal class InterstitialBidderAdapterFactory : BidderAdapterFactory {
    override suspend fun create(network: ClientBidderNetwork, bidSlot: BidSlot, consent: ConsentConfiguration) =
        network.createInterstitialBidderAdapter(BidderConfiguration(bidSlot, consent))
}

/**
 * Rewarded ads are created through the network's video bidder adapter.
 */
internal class RewardedBidderAdapterFactory : BidderAdapterFactory {
    override suspend fun create(network: ClientBidderNetwork, bidSlot: BidSlot, consent: ConsentConfiguration) =
        network.createVideoBidderAdapter(BidderConfiguration(bidSlot, consent))
}

/**
 * Server factories need no slot or consent, and their create is not suspending, unlike the client
 * factories.
 */
internal class BannerServerBidderAdapterFactory : ServerBidderAdapterFactory {
    override fun create(network: ServerBidderNetwork) = network.createBannerServerBidderAdapter()
}

internal class InterstitialServerBidderAdapterFactory : ServerBidderAdapterFactory {
    override fun create(network: ServerBidderNetwork) = network.createInterstitialServerBidderAdapter()
}

internal class RewardedServerBidderAdapterFactory : ServerBidderAdapterFactory {
    override fun create(network: ServerBidderNetwork) = network.createVideoServerBidderAdapter()
}
