/*
 * Gathers the inputs of one waterfall ad request (session, ad type and placement, bid results,
 * stats, app, device, user, consent and network list) into a single value with read-only
 * properties and no behavior of its own.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.tracking.Device

/**
 * As a data class it gets equality, hashCode, toString and copy from these properties. Every
 * property must be passed in, and bannerSize is the only one that may be null.
 */
data class WaterfallRequest(
    val sessionId: String,
    val test: Boolean,
    val verbose: Boolean,
    val type: AdType,
    val placementId: String,
    val customProperties: CustomProperties,
    val bidResults: BidResult,
    val stats: Map<String, Any>,
    val bannerSize: Banner.Size?,
    val appDetails: AppDetails,
    val device: Device,
    val networks: List<String>,
    val userProperties: UserProperties,
    val appStatus: AppStatus,
    val consent: CMPEnrichedConsent
)
