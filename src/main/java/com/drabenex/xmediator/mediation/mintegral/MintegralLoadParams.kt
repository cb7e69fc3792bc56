/*
 * Turns the per-ad-unit configuration map into typed load parameters for the interstitial and
 * rewarded adapters. Only unit_id is mandatory, and a missing or blank value produces
 * InvalidConfiguration.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class MintegralLoadParams(
    val unitId: String,
    val placementId: String?,
    val rewardId: String,
    val bidToken: String?
){
    companion object {
        fun createFrom(
            params: Map<String, Any?>
        ): Either<AdapterLoadError, MintegralLoadParams> {
            val unitId = params["unit_id"] as? String
            val placementId = params["placement_id"] as? String
            // A missing or non-string reward_id falls back to an empty string, so rewardId is
            // never null, unlike placementId and bidToken.
            val rewardId = params["reward_id"] as? String ?: ""
            val bidToken = params["bid_token"] as? String
            // isNullOrBlank also rejects whitespace, so {"unit_id": "  "} fails here.
            return if (!unitId.isNullOrBlank()) {
                MintegralLoadParams(
                    unitId = unitId,
                    placementId = placementId,
                    rewardId = rewardId,
                    bidToken = bidToken
                ).success()
            } else {
                AdapterLoadError.InvalidConfiguration.error()
            }
        }
    }
}
