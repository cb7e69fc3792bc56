package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.util.concurrent.ConcurrentHashMap

/**
 * Finds a network by its class name.
 */
internal interface InitializableNetworkProvider {
    fun get(classname: String): Either<AdapterLoadError, InitializableNetwork>
}

/**
 * Keeps one wrapper per network class, so that each network is created and initialized once.
 */
internal class CachingMediationNetworkWrapperProvider(
    private val initializableNetworkProvider: InitializableNetworkProvider,
    private val mediationNetworkWrapperFactory: MediationNetworkWrapperFactory,
) {
    private val wrappers = ConcurrentHashMap<String, MediationNetworkWrapper>()

    @Synchronized
    fun get(classname: String): Either<AdapterLoadError, MediationNetworkWrapper> =
        wrappers[classname]?.let { Either.Success(it) }
            ?: initializableNetworkProvider.get(classname).map { network ->
                mediationNetworkWrapperFactory.createFrom(network).also { wrappers[classname] = it }
            }
}
