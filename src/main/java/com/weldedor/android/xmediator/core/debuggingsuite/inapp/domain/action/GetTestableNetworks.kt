/*
 * Watches the SDK initialization status and fetches a fresh list of network statuses for each
 * Success it emits.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * The status of the networks of the SDK's start, once it has succeeded.
 */
class GetTestableNetworks internal constructor(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService,
) {
    /**
     * Other statuses are dropped, so nothing is emitted until a start succeeds, and every repeated
     * Success fetches the list again.
     */
    fun execute(): Flow<List<NetworkStatus>> =
        debuggingSuiteRepository.initializationStatus
            .filter { it == InitializationStatus.Success }
            .map { networkStatusService.getNetworksStatus() }
}
