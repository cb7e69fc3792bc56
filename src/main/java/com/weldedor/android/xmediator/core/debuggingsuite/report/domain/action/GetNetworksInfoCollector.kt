/*
 * Turns each initialization status it receives into a NetworkInfo and emits it to the wrapped
 * collector. Only a Success status reads network statuses through the owner's
 * networkStatusService, splitting them into successful and missing-adapter lists, each sorted by
 * its own comparator.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

import kotlinx.coroutines.flow.FlowCollector

class GetNetworksInfoCollector(
    private val collector: FlowCollector<NetworkInfo>,
    private val owner: GetNetworksInfo
) : FlowCollector<InitializationStatus> {

    override suspend fun emit(value: InitializationStatus) = collector.emit(
        when (value) {
            InitializationStatus.NotInitialized -> NetworkInfo.SdkNotInitialized
            // An in-progress initialization is reported as Failed, the same as a real failure.
            InitializationStatus.Initializing, InitializationStatus.Failed -> NetworkInfo.Failed
            InitializationStatus.Success -> {
                // Statuses are read once per Success, so both lists come from the same result.
                val networksStatuses = owner.networkStatusService.getNetworksStatus()
                // Any status that is neither Successful nor MissingAdapter appears in neither
                // list.
                NetworkInfo.Success(
                    networksStatuses
                        .filterIsInstance<NetworkStatus.Successful>()
                        .sortedWith(SuccessfulNetworkComparator()),
                    networksStatuses
                        .filterIsInstance<NetworkStatus.MissingAdapter>()
                        .sortedWith(MissingAdapterComparator())
                )
            }
        }
    )
}
