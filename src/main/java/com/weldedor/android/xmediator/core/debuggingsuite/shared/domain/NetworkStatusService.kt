package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

/**
 * The status of the networks of the last successful initialization.
 */
internal class NetworkStatusService(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusMapperService: NetworkStatusMapperService,
) {
    suspend fun getNetworksStatus(): List<NetworkStatus> =
        networkStatusMapperService.toNetworksStatus(debuggingSuiteRepository.partners())
}
