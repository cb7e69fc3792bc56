/*
 * Turns a bid's loosely typed param map into typed Helium load params for fullscreen and banner
 * ads, and derives server params and a tracking name from string params. Both converters cast the
 * cached ad and placement id out of the map; any miss sends them through a shared path that logs
 * the map and returns a load error. Consent is read from the same map.
 */
package com.drabenex.xmediator.mediation.helium.entities

import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidPartner
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork.Companion.NO_LOCAL_PARAMS_ERROR
import com.drabenex.xmediator.mediation.helium.utils.helium

const val WINNER_PARTNER_ID_KEY = "winner_partner_id"

/**
 * Yields a one-entry map and drops every other entry, e.g. {"partner_id" to "p1"} gives
 * {"winner_partner_id" to "p1"}; with no partner_id the value is "unknown".
 */
fun Map<String, String>.toServerParams(): Map<String, String> = mapOf(
    WINNER_PARTNER_ID_KEY to (this["partner_id"] ?: "unknown")
)

/**
 * Returns null when the bid slot has no partner list or no partner's id matches; a missing
 * partner_id is compared as an empty string.
 */
fun Map<String, String>.findTrackName(bidderConfiguration: BidderConfiguration): String? =
    bidderConfiguration.bidSlot.bidPartners?.firstOrNull { partner: BidPartner ->
        partner.id == (this["partner_id"] ?: "")
    }?.name

// Reads the ad a Helium bidder stored in the bid's params (keys "cached_ad" and "placement_id")
object ParamParser {
    fun toFullscreenParams(params: Map<String, Any?>): Either<AdapterLoadError, FullscreenParams> {
        // A safe cast yields null both for an absent key and for a value of another type, so a
        // mistyped entry takes the error branch instead of throwing.
        val ad = params["cached_ad"] as? ChartboostMediationFullscreenAd
        val placementId = params["placement_id"] as? String
        return if (ad == null || placementId == null) {
            noLocalParams(params)
        } else {
            success(FullscreenParams(ad, placementId, Consent.createFrom(params)))
        }
    }

    fun toBannerParams(params: Map<String, Any?>): Either<AdapterLoadError, BannerParams> {
        val ad = params["cached_ad"] as? HeliumBannerAd
        val placementId = params["placement_id"] as? String
        return if (ad == null || placementId == null) {
            noLocalParams(params)
        } else {
            success(BannerParams(ad, placementId, Consent.createFrom(params)))
        }
    }

    /**
     * Typed Nothing on the success side so both converters can return this one error result.
     */
    private fun noLocalParams(params: Map<String, Any?>): Either<AdapterLoadError, Nothing> {
        XMediatorLogger.error(Category.helium) { "Missing cached_ad or placement_id in params: $params" }
        return error(AdapterLoadError.RequestFailed(NO_LOCAL_PARAMS_ERROR, "NO_LOCAL_PARAMS"))
    }
}
