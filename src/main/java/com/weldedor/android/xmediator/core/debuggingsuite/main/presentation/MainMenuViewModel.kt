/*
 * Holds the name of the network under in-app testing for the debugging suite's main menu. refresh
 * reads it from the repository into a state flow, and stopTest clears it in storage, sets the flow
 * to null and logs. Both run as coroutines on one scope, so when both are called their order of
 * completion is not fixed. onCleared cancels that scope, and coroutines launched after that never
 * run their body.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.stopTestLog
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class MainMenuViewModel(
    private val getSelectedNetwork: GetSelectedNetwork,
    private val clearSelectedNetwork: ClearSelectedNetwork,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + CoroutineDispatchers().computation)
) : MainMenuContract {

    /**
     * Starts as null, so collectors see no selected network until the first refresh completes.
     */
    private val _selectedNetwork = MutableStateFlow<String?>(null)
    /**
     * A StateFlow underneath: new collectors get the latest value at once, and an equal value set
     * again is not emitted again.
     */
    override val selectedNetwork: Flow<String?> = _selectedNetwork

    /**
     * Swallows every failure of the launched coroutines, so a repository error leaves the last
     * value in place instead of reaching the scope.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    // The selection may change in the in-app testing screen: the menu reads it again when it shows
    override fun refresh() {
        coroutineScope.launch(exceptionHandler) {
            _selectedNetwork.value = getSelectedNetwork.execute()
        }
    }

    override fun stopTest() {
        coroutineScope.launch(exceptionHandler) {
            clearSelectedNetwork.execute()
            // Set only after the clear returns; if clearing throws, the handler swallows it and
            // the flow keeps the old name.
            _selectedNetwork.value = null
            XMediatorLogger.info(Category.debuggingSuite) { stopTestLog() }
        }
    }

    override fun onCleared() {
        coroutineScope.cancel()
    }
}
