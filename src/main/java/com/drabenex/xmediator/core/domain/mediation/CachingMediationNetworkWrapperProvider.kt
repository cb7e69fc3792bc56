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
 * Keeps one wrapper per network class, so that each network is created and initialized once; a class that is not
 * in the app is looked up once.
 */
internal class CachingMediationNetworkWrapperProvider(
    private val initializableNetworkProvider: InitializableNetworkProvider,
    private val mediationNetworkWrapperFactory: MediationNetworkWrapperFactory,
) {
    private val wrappers = ConcurrentHashMap<String, Either<AdapterLoadError, MediationNetworkWrapper>>()

    @Synchronized
    fun get(classname: String): Either<AdapterLoadError, MediationNetworkWrapper> =
        wrappers.getOrPut(classname) {
            initializableNetworkProvider.get(classname).map(mediationNetworkWrapperFactory::createFrom)
        }
}
