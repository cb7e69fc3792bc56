/*
 * Collects prebid bids for one placement by running a client-side resolver and a server-side
 * resolver concurrently and merging both outcomes into one BidResult. Both resolvers are built
 * once per instance from the shared wrapper provider, time provider, application, weak activity
 * reference and uuid, so every invoke reuses them. Client bidding sees only session partners in a
 * client bidding or client aggregator mode, while the server resolver is asked by placement id
 * alone. Instances come from the companion create function because the constructor is private.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application

import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import java.lang.ref.WeakReference

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal class GetBidsDefault private constructor(
    private val placementId: String,
    private val configuration: SessionParamsRepository,
    private val bidderAdapterFactory: BidderAdapterFactory,
    private val serverBidderAdapterFactory: ServerBidderAdapterFactory,
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val cmpEnrichedConsentRepository: CMPEnrichedConsentRepository,
    private val timeProvider: TimeProvider,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    private val uuid: String,
) : GetBids {

    /**
     * Unlike the server resolver, this one also receives the placement id, the session
     * configuration and the consent repository.
     */
    private val clientBidResolver: ClientBidResolver = ClientBidResolver(
        placementId = placementId,
        cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
        bidderAdapterFactory = bidderAdapterFactory,
        configuration = configuration,
        cmpEnrichedConsentRepository = cmpEnrichedConsentRepository,
        timeProvider = timeProvider,
        application = application,
        activityWeakReference = activityWeakReference,
        uuid = uuid,
    )

    private val serverBidResolver: ServerBidResolver = ServerBidResolver(
        cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
        timeProvider = timeProvider,
        application = application,
        activityWeakReference = activityWeakReference,
        uuid = uuid,
        serverBidderAdapterFactory = serverBidderAdapterFactory,
    )

    /**
     * coroutineScope makes invoke return only after both async blocks finish, so the wait is
     * roughly the slower of the two rather than their sum; if either block throws, the scope
     * cancels the other and the exception leaves invoke.
     */
    override suspend fun invoke(): BidResult = coroutineScope {
        XMediatorLogger.info(Category.prebid) { "Getting bids for placement $placementId" }
        val clientBidResults = async {
            // Partners are read from the configuration on every call, inside the async block, so
            // partner changes between calls are picked up.
            val partners = configuration.partners.filter { it.filterBiddingPartner() }
            // If no partner passes the filter, the client resolver is called with an empty list.
            clientBidResolver.getBids(partners)
        }
        val serverBidResults = async {
            serverBidResolver.getBids(placementId)
        }
        // Server results are awaited first and passed first
        BidResult(serverBidResults.await(), clientBidResults.await())
    }

    /**
     * For example, of three partners in modes CLIENT_BIDDING, CLIENT_AGGREGATOR and any other
     * mode, only the first two are passed to client bidding.
     */
    private fun Partner.filterBiddingPartner() =
        mode == PartnerMode.CLIENT_BIDDING || mode == PartnerMode.CLIENT_AGGREGATOR

    internal companion object {
        /**
         * Passes every argument through unchanged to the private constructor, which then builds
         * both resolvers.
         */
        fun create(
            placementId: String,
            configuration: SessionParamsRepository,
            bidderAdapterFactory: BidderAdapterFactory,
            serverBidderAdapterFactory: ServerBidderAdapterFactory,
            cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
            cmpEnrichedConsentRepository: CMPEnrichedConsentRepository,
            timeProvider: TimeProvider,
            application: Application,
            activityWeakReference: WeakReference<Activity>,
            uuid: String,
        ) = GetBidsDefault(
            placementId = placementId,
            configuration = configuration,
            bidderAdapterFactory = bidderAdapterFactory,
            serverBidderAdapterFactory = serverBidderAdapterFactory,
            cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
            cmpEnrichedConsentRepository = cmpEnrichedConsentRepository,
            timeProvider = timeProvider,
            application = application,
            activityWeakReference = activityWeakReference,
            uuid = uuid,
        )
    }
}
