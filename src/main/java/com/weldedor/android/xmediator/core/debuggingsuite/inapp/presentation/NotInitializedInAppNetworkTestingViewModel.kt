/*
 * Serves the in-app testing screen before the SDK has started, ignoring every action.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

internal class NotInitializedInAppNetworkTestingViewModel : InAppNetworkTestingContract {

    /**
     * One empty list is emitted so the screen still renders, and the navigation flow completes
     * without emitting.
     */
    override val networks: Flow<List<NetworkUI>> = flowOf(emptyList())
    override val navigation: Flow<Navigation> = emptyFlow()

    override fun onCleared() { /* Do nothing */ }

    override fun onNetworkSelected(position: Int) { /* Do nothing */ }

    override fun stopTest() { /* Do nothing */ }
}
