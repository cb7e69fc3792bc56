/*
 * Assembles a CachingMediationNetworkWrapperProvider from a ReflectingInitializableNetworkProvider
 * and a MediationNetworkWrapperFactory. The factory's dispatchers, stats, consent and time sources
 * all come from DIComponent.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperFactory
import com.drabenex.xmediator.core.infrastructure.providers.ReflectingInitializableNetworkProvider

internal object DIComponentCachingMediationNetworkWrapperProviderClosure : () -> CachingMediationNetworkWrapperProvider {
    override fun invoke(): CachingMediationNetworkWrapperProvider {
        // Each call builds a new provider and a new factory. The factory's consent source is the
        // CMP-enriched repository, not DIComponent's plain consentRepository.
        return CachingMediationNetworkWrapperProvider(
            initializableNetworkProvider = ReflectingInitializableNetworkProvider(),
            mediationNetworkWrapperFactory = MediationNetworkWrapperFactory(
                coroutineDispatchers = DIComponent.coroutineDispatchers,
                statsRepository = DIComponent.statsRepository,
                consentRepository = DIComponent.cmpEnrichedConsentRepository,
                timeProvider = DIComponent.timeMeasurementTimeProvider,
            )
        )
    }
}
