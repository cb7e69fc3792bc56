/*
 * Serves the main menu before the SDK has started. Its single null emission means no network is
 * under test, and refresh, stopTest and onCleared do nothing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class MainMenuNotInitialized : MainMenuContract {

    override val selectedNetwork: Flow<String?> = flowOf(null)

    override fun refresh() { /* Do nothing */ }

    override fun stopTest() { /* Do nothing */ }

    override fun onCleared() { /* Do nothing */ }
}
