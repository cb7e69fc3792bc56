/*
 * Builds an immutable set of client-bidding settings from an Android context and a loosely typed
 * parameter map, and the private constructor leaves the companion's from as the only way to create
 * one. Each flag turns its map value into text and parses it as a boolean, so a missing key, a
 * null, or any text other than "true" in any letter case gives false.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import android.content.Context
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleInitParams

/**
 * Used when the map has no "mediation_name" entry or that entry is not a String.
 */
private const val MEDIATION_NAME_DEFAULT = "XMediator"

class ClientBiddingInitParams private constructor(
    val applicationContext: Context,
    val initParams: GoogleInitParams,
    val test: Boolean,
    val mediationName: String,
    val partnerName: String?,
    val blockDescendantsFocusability: Boolean,
    val bannerCacheEnabled: Boolean,
    val interstitialCacheEnabled: Boolean,
    val rewardedCacheEnabled: Boolean,
    val fullscreenEcpmV2Enabled: Boolean,
) {

    companion object {
        /**
         * Keeps the application context rather than the given one. The safe casts mean a
         * non-string mediation_name falls back to the default instead of throwing, and a
         * non-string partner name becomes null.
         */
        fun from(
            context: Context,
            params: Map<String, Any>
        ): ClientBiddingInitParams = ClientBiddingInitParams(
            applicationContext = context.applicationContext,
            initParams = GoogleInitParams.createFrom(params),
            test = params["test"]?.toString().toBoolean(),
            mediationName = params["mediation_name"] as? String ?: MEDIATION_NAME_DEFAULT,
            partnerName = params["ad_instance_partner_name"] as? String,
            blockDescendantsFocusability = params["block_descendants_focusability"]?.toString()
                .toBoolean(),
            bannerCacheEnabled = params["adapter_admob_bidding_cache_ban"]?.toString().toBoolean(),
            interstitialCacheEnabled = params["adapter_admob_bidding_cache_itt"]?.toString()
                .toBoolean(),
            rewardedCacheEnabled = params["adapter_admob_bidding_cache_rew"]?.toString().toBoolean(),
            fullscreenEcpmV2Enabled = params["adapter_admob_bidding_ecpm_v2"]?.toString().toBoolean()
        )
    }

}
