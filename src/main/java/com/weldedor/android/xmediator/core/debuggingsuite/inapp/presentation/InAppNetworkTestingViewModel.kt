/*
 * Keeps a name-sorted list of successfully loaded networks and marks the one the user has selected
 * for in-app testing. Loading starts in init on the injected scope and keeps running until
 * onCleared cancels that scope. Selecting a network saves it, and stopping the test clears the
 * saved one; each then emits Exit on navigation. Failures in any of these coroutines are
 * swallowed.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

class InAppNetworkTestingViewModel(
    private val getTestableNetworks: GetTestableNetworks,
    private val getSelectedNetwork: GetSelectedNetwork,
    private val saveSelectedNetwork: SaveSelectedNetwork,
    private val clearSelectedNetwork: ClearSelectedNetwork,
    private val coroutineScope: CoroutineScope = CoroutineScope(CoroutineDispatchers().computation)
) : InAppNetworkTestingContract {

    /**
     * Refreshed on every list update; the UI mapping reads it to set isSelected.
     */
    private var selectedNetworkName: String? = null

    private val _networks = MutableStateFlow<List<NetworkStatus.Successful>>(emptyList())
    /**
     * Mapped on each collection, so isSelected reflects the stored name at the time of each
     * emission.
     */
    override val networks = _networks.map { it.toUI() }

    /**
     * No replay or buffer, so emit waits for current collectors and an Exit sent with no collector
     * is lost.
     */
    private val _navigation = MutableSharedFlow<Navigation>()
    override val navigation: Flow<Navigation> = _navigation

    /**
     * Discards every failure, such as an out-of-range position in onNetworkSelected, so the UI
     * never sees it.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    init {
        coroutineScope.launch(exceptionHandler) {
            getTestableNetworks
                .execute()
                .collect { networks ->
                    selectedNetworkName = getSelectedNetwork.execute()
                    // The name is stored before this assignment so the mapping that runs on this
                    // emission already uses it.
                    _networks.value = networks
                        .filterIsInstance<NetworkStatus.Successful>()
                        .sortedBy(NetworkStatus.Successful::name)
                }
        }
    }

    override fun onCleared() {
        // Stops the list collection; anything launched after this does not run.
        coroutineScope.cancel()
    }

    override fun onNetworkSelected(position: Int) {
        coroutineScope.launch(exceptionHandler) {
            // The position refers to the sorted list, so for loaded networks B and A, position 0
            // is A.
            val network = _networks.value[position]
            saveSelectedNetwork.execute(network)
            _navigation.emit(Navigation.Exit)
            XMediatorLogger.info(Category.debuggingSuite) { onNetworkSelectedLog(network) }
        }
    }

    override fun stopTest() {
        coroutineScope.launch(exceptionHandler) {
            clearSelectedNetwork.execute()
            _navigation.emit(Navigation.Exit)
            XMediatorLogger.info(Category.debuggingSuite) { stopTestLog() }
        }
    }

    private fun List<NetworkStatus.Successful>.toUI(): List<NetworkUI> {
        return this.map { network ->
            NetworkUI(
                id = network.id,
                name = network.name,
                isSelected = network.name == selectedNetworkName
            )
        }
    }
}
