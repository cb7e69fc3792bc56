/*
 * Creates MediationNetworkWrapper objects for initializable networks, handing each one the
 * dispatchers, stats repository, consent repository and time provider that this factory receives
 * at construction.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

internal class MediationNetworkWrapperFactory(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val statsRepository: StatsRepository,
    private val consentRepository: CMPEnrichedConsentRepository,
    private val timeProvider: TimeProvider
) {
    /**
     * Every call builds a fresh wrapper and caches nothing, so two calls for the same network
     * yield two separate wrappers.
     */
    fun createFrom(initializableNetwork: InitializableNetwork) =
        MediationNetworkWrapper(
            initializableNetwork,
            coroutineDispatchers,
            statsRepository,
            consentRepository,
            timeProvider
        )
}
