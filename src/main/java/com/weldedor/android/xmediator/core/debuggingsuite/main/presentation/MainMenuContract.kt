package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import kotlinx.coroutines.flow.Flow

internal interface MainMenuContract {
    // The name of the network under in-app testing, or null
    val selectedNetwork: Flow<String?>

    fun refresh()
    fun stopTest()
    fun onCleared()
}
