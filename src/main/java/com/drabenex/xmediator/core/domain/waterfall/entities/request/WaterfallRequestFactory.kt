/*
 * Builds a WaterfallRequest by merging per-placement settings fixed at construction with values
 * read from injected repositories and providers. The factory keeps placement id, ad type, test and
 * verbose flags and an optional banner size; each build call pairs these with the caller's bid
 * result, custom properties and stats.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService

/**
 * Because bannerSize has a default but comes before consentRepository, a caller that skips it must
 * pass consentRepository by name.
 */
internal class WaterfallRequestFactory(
    private val placementId: String,
    private val adType: AdType,
    private val test: Boolean,
    private val verbose: Boolean,
    private val sessionParamsRepository: SessionParamsRepository,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val statsRepository: StatsRepository,
    private val userPropertiesService: UserPropertiesService,
    private val appStatusProvider: AppStatusProvider,
    private val bannerSize: Banner.Size? = null,
    private val consentRepository: CMPEnrichedConsentRepository
) {

    /**
     * Session id, device, networks, user properties, app status and consent are read anew on every
     * call, so each request reflects current state. Null customProperties becomes an empty
     * CustomProperties, and null stats becomes an empty map.
     */
    suspend fun build(
        bidResults: BidResult,
        customProperties: CustomProperties?,
        stats: Map<String, Any>?
    ) =
        WaterfallRequest(
            sessionId = sessionParamsRepository.sessionId,
            test = test,
            verbose = verbose,
            type = adType,
            placementId = placementId,
            customProperties = customProperties ?: CustomProperties(),
            bidResults = bidResults,
            stats = stats ?: emptyMap(),
            bannerSize = bannerSize,
            appDetails = appDetails,
            device = deviceProvider.get(),
            networks = statsRepository.networks,
            userProperties = userPropertiesService.getAllProperties(),
            appStatus = appStatusProvider.get(),
            consent = consentRepository.get()
        )
}
