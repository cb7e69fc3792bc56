/*
 * Builds a cold flow of NetworkInfo by collecting the repository's initialization status with a
 * GetNetworksInfoCollector. That collector gets the downstream FlowCollector and this action, from
 * which it can use networkStatusService.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The integrated and missing networks, each time the SDK's initialization status changes (see GetNetworksInfoCollector).
 */
class GetNetworksInfo internal constructor(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    internal val networkStatusService: NetworkStatusService,
) {
    fun execute(): Flow<NetworkInfo> = flow {
        // Every new collector of execute starts its own collection of initializationStatus.
        debuggingSuiteRepository.initializationStatus.collect(GetNetworksInfoCollector(this, this@GetNetworksInfo))
    }
}
