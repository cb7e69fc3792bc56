/*
 * Builds tracking notification payloads by joining values fixed per placement when the factory is
 * created with values read from the session, user-property, device and consent sources each time a
 * payload is built.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

/**
 * Each instance serves one placement and ad type, so every payload it builds carries the same
 * placement id, type and app details.
 */
internal class NotificationPayloadFactory(
    private val placementId: String,
    private val adType: AdType,
    private val appDetails: AppDetails,
    private val userPropertiesService: UserPropertiesService,
    private val sessionParamsRepository: SessionParamsRepository,
    private val deviceProvider: DeviceProvider,
    private val consentRepository: CMPEnrichedConsentRepository,
) {

    /**
     * Session id, user properties, device and consent are read anew on each call, so two payloads
     * from one factory can differ if those sources change between calls; showDetails stays null
     * unless the caller passes it.
     */
    suspend fun build(
        loadResult: InternalLoadResult,
        showDetails: ShowDetails? = null,
    ): NotificationPayload =
        NotificationPayload(
            placementId = placementId,
            sessionId = sessionParamsRepository.sessionId,
            type = adType,
            appDetails = appDetails,
            userProperties = userPropertiesService.getAllProperties(),
            loadResult = loadResult,
            device = deviceProvider.get(),
            showDetails = showDetails,
            consent = consentRepository.get(),
        )
}
