/*
 * Builds a three-layer network status mapper. ReflectionNetworkStatusMapperService is wrapped by
 * MetaViaAdMobNetworkStatusMapperService, which is in turn wrapped by
 * CacheNetworkStatusMapperService, so callers reach the reflection layer only through the other
 * two.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.CacheNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.MetaViaAdMobNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionNetworkStatusMapperService

internal object DIComponentNetworkStatusMapperServiceClosure : () -> CacheNetworkStatusMapperService {
    override fun invoke(): CacheNetworkStatusMapperService {
        // The provider is read once per call, so the reflection layer keeps whatever DIComponent
        // held at that moment.
        val adapterVersionsProvider = DIComponent.adaptersVersionProvider
        // This instance goes only to the reflection layer. Each outer layer gets its own separate
        // CoroutineDispatchers, not DIComponent's shared coroutineDispatchers.
        val coroutineDispatchers = CoroutineDispatchers()

        return CacheNetworkStatusMapperService(
            networkStatusMapperService = MetaViaAdMobNetworkStatusMapperService(
                networkStatusMapperService = ReflectionNetworkStatusMapperService(
                    adapterVersionsProvider = adapterVersionsProvider,
                    coroutineDispatchers = coroutineDispatchers,
                ),
                coroutineDispatchers = CoroutineDispatchers(),
            ),
            coroutineDispatchers = CoroutineDispatchers()
        )
    }
}
