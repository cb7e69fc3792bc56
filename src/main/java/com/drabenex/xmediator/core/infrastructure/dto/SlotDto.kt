/*
 * Holds one bid slot as read from JSON and converts it into the domain BidSlot, parsing the ad
 * type and the bid type strings through their parse functions.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.gson.annotations.SerializedName

internal data class SlotDto(
    @SerializedName("bid_id") val bidID: String,
    @SerializedName("ad_type") val adType: String,
    @SerializedName("bid_type") val bidType: String? = null,
    @SerializedName("partners") val bidPartners: List<BidPartnerDto>? = null
) {
    /**
     * A missing bid type or partner list stays null in the BidSlot instead of being replaced with
     * a default.
     */
    fun toSlot() = BidSlot(
        bidID = bidID,
        adType = AdType.parse(adType),
        bidType = bidType?.let { BidType.parse(it) },
        bidPartners = bidPartners?.map(BidPartnerDto::toBidPartner)
    )
}
