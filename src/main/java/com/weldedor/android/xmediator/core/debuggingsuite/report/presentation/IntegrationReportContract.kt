/*
 * Defines a contract that exposes app and network details as Flows, plus an onCleared teardown
 * hook.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkInfo
import kotlinx.coroutines.flow.Flow

internal interface IntegrationReportContract {
    val appInfoUI: Flow<AppInfoUI>
    val networkInfo: Flow<NetworkInfo>

    fun onCleared()
}
