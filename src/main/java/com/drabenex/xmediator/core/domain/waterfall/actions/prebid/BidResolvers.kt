/*
 * Prebidding for a placement. ClientBidResolver asks each client-bidding partner for a bid on each
 * of its slots, and ServerBidResolver collects bidding params from every server-bidding partner of
 * the session. Both get a network wrapper from the caching provider, init it if needed, build an
 * adapter through a factory, and turn each outcome into a result holding the bid or an
 * InstanceError. Requests run in parallel inside coroutineScope, so each getBids returns only
 * after all of them end.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.consent.toConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.toInitPartner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBid
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBid
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult
import com.drabenex.xmediator.core.infrastructure.repositories.LocalParamsPrebidRepository
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A private instance exposed as Category.prebid, so all prebid logs share one category.
 */
private val prebidCategory = Category("PREBID")

internal val Category.Companion.prebid: Category
    get() = prebidCategory

/**
 * A single call that yields both server and client bid results.
 */
internal interface GetBids {
    suspend operator fun invoke(): BidResult
}

/**
 * Asks every client-bidding partner for a bid on each of its slots of the placement, all at once and
 * within the auction timeout. The winning bid's live ad is kept for the adapter that will show it.
 */
internal class ClientBidResolver(
    private val placementId: String,
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val bidderAdapterFactory: BidderAdapterFactory,
    private val configuration: SessionParamsRepository,
    private val cmpEnrichedConsentRepository: CMPEnrichedConsentRepository,
    private val timeProvider: TimeProvider,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    private val uuid: String,
) {
    /**
     * One async per slot of this placement. A partner with no slots for it adds nothing. For
     * example, partner A with 2 slots and partner B with 1 give 3 parallel requests and 3 results,
     * ordered by partner and then slot, since awaitAll keeps order.
     */
    suspend fun getBids(partners: List<Partner>): List<ClientBidResult> = coroutineScope {
        partners.flatMap { partner ->
            partner.slots[placementId].orEmpty().map { slot -> async { getBid(partner, slot) } }
        }.awaitAll()
    }

    private suspend fun getBid(partner: Partner, slot: BidSlot): ClientBidResult {
        // The measured latency covers the whole attempt, including a timeout.
        val start = timeProvider.nowInMilliseconds()
        // auctionTimeout bounds init, adapter creation and the bid together. On timeout
        // withTimeoutOrNull yields null, and the bid becomes a Timeout error.
        val bid = withTimeoutOrNull(configuration.initParams.auctionTimeout) {
            requestBid(partner, slot)
        } ?: AdapterLoadError.Timeout.error()
        XMediatorLogger.debug(Category.prebid) { "($uuid) ${partner.name} bid for ${slot.bidID}: $bid" }
        // The bid goes to the backend under the id its bidder tracks it by (auctionID), or else under the partner's name
        val auctionId = (bid as? Either.Success)?.value?.auctionID ?: partner.name
        // adTag is the slot's bidID. A success maps to a ClientBid, and an error to its
        // InstanceError; for example, Timeout becomes InstanceError.Timeout.
        return ClientBidResult(
            configuration = ClientBidConfiguration(auctionId = auctionId, adTag = slot.bidID, bidSlot = slot),
            value = when (bid) {
                is Either.Success -> bid.value.toClientBid().success()
                is Either.Error -> bid.error.toInstanceError().error()
            },
            latency = Duration(timeProvider.nowInMilliseconds() - start),
        )
    }

    /**
     * The first error in the Either chain skips the remaining steps. A missing class, a failed
     * init, an unsupported network or a failed adapter creation each end the request with that
     * error.
     */
    private suspend fun requestBid(partner: Partner, slot: BidSlot): Either<AdapterLoadError, BidderAdapterResponse> =
        cachingMediationNetworkWrapperProvider.get(partner.classname)
            .flatMap { wrapper -> wrapper.initIfRequired(partner.toInitPartner(), application, activityWeakReference).map { wrapper } }
            .flatMap { wrapper ->
                val network = wrapper.getInitializableNetwork() as? ClientBidderNetwork
                    ?: return AdapterLoadError.UnsupportedType.error()
                // Consent is read anew from the CMP-enriched repository for every bid request.
                bidderAdapterFactory.create(network, slot, cmpEnrichedConsentRepository.get().toConsentConfiguration())
            }
            .flatMap { adapter -> adapter.getBids() }

    private fun BidderAdapterResponse.toClientBid() =
        ClientBid(ecpm = price, extras = serverData.filterNotNullValues() + LocalParamsPrebidRepository.store(params))

    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.filterNotNullValues() = filterValues { it != null } as Map<String, Any>
}

/**
 * Gathers the params (tokens) of every server-bidding network of the session, for the backend's auction.
 */
internal class ServerBidResolver(
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val timeProvider: TimeProvider,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    private val uuid: String,
    private val serverBidderAdapterFactory: ServerBidderAdapterFactory,
    private val configuration: SessionParamsRepository = SessionParamsRepositoryDefault,
) {
    /**
     * Considers every partner of the session regardless of placement; placementId appears only in
     * the log. Partners whose class cannot be provided, or whose network is not a
     * ServerBidderNetwork, are left out and not reported.
     */
    suspend fun getBids(placementId: String): List<ServerBidResult> = coroutineScope {
        configuration.partners.mapNotNull { partner ->
            val wrapper = (cachingMediationNetworkWrapperProvider.get(partner.classname) as? Either.Success)?.value
            val network = wrapper?.getInitializableNetwork() as? ServerBidderNetwork
            if (network == null) null else async { getServerBid(partner, wrapper, network) }
        }.awaitAll().also {
            // The count includes failed results as well as successes.
            XMediatorLogger.debug(Category.prebid) { "($uuid) Server bids for $placementId: ${it.size}" }
        }
    }

    private suspend fun getServerBid(
        partner: Partner,
        wrapper: MediationNetworkWrapper,
        network: ServerBidderNetwork,
    ): ServerBidResult {
        // No timeout applies here, unlike client bids. An error from init, adapter creation or the
        // param fetch becomes the result's error.
        val params = wrapper.initIfRequired(partner.toInitPartner(), application, activityWeakReference)
            .flatMap { serverBidderAdapterFactory.create(network) }
            .flatMap { it.getServerParams() }
        return ServerBidResult(
            configuration = ServerBidConfiguration(partner.name),
            value = when (params) {
                is Either.Success -> ServerBid(params.value.params).success()
                is Either.Error -> params.error.toInstanceError().error<InstanceError>()
            },
        )
    }
}
