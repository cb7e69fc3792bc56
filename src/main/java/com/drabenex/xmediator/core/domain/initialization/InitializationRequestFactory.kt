/*
 * Builds an InitializationRequest from two parts. Flags and app details are fixed when the factory
 * is constructed. User properties, device, app status and consent are fetched again on each build
 * call.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider

/**
 * The test and verbose flags are set once here and copied unchanged into every request this
 * factory builds.
 */
internal class InitializationRequestFactory(
    private val test: Boolean,
    private val verbose: Boolean,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val appStatusProvider: AppStatusProvider,
    private val consentRepository: CMPEnrichedConsentRepository,
    private val userPropertiesService: UserPropertiesService
) {
    /**
     * Reads user properties, device, app status and consent one after another on every call, so
     * each request reflects their state at that moment. placementIds is passed through exactly as
     * given, and a null value stays null.
     */
    suspend fun build(placementIds: Set<String>?): InitializationRequest {
        val userProperties = userPropertiesService.getAllProperties()
        val device = deviceProvider.get()
        val appStatus = appStatusProvider.get()
        val consent = consentRepository.get()

        return InitializationRequest(
            test = test,
            verbose = verbose,
            userProperties = userProperties,
            placementIds = placementIds,
            appDetails = appDetails,
            device = device,
            appStatus = appStatus,
            consent = consent
        )
    }
}
