/*
 * Presentation contract of the in-app network testing screen: network rows and navigation events
 * flow out to the view, which calls back on selection, stop and clear.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import kotlinx.coroutines.flow.Flow

interface InAppNetworkTestingContract {
    val networks: Flow<List<NetworkUI>>
    val navigation: Flow<Navigation>

    fun onCleared()
    fun onNetworkSelected(position: Int)
    fun stopTest()
}
