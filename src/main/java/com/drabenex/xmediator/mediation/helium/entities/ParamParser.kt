package com.drabenex.xmediator.mediation.helium.entities

import com.drabenex.xmediator.core.domain.initialization.entities.BidPartner
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration

const val WINNER_PARTNER_ID_KEY = "winner_partner_id"

fun Map<String, String>.toServerParams(): Map<String, String> = mapOf(
    WINNER_PARTNER_ID_KEY to (this["partner_id"] ?: "unknown")
)

fun Map<String, String>.findTrackName(bidderConfiguration: BidderConfiguration): String? =
    bidderConfiguration.bidSlot.bidPartners?.firstOrNull { partner: BidPartner ->
        partner.id == (this["partner_id"] ?: "")
    }?.name
