/*
 * Acts as the report contract when the SDK is not initialized: each flow emits one fixed
 * placeholder value and completes, so clearing has nothing to release.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class IntegrationReportNotInitialized : IntegrationReportContract {

    override val appInfoUI: Flow<AppInfoUI> = flowOf(AppInfoUI.noData())
    override val networkInfo: Flow<NetworkInfo> = flowOf(NetworkInfo.SdkNotInitialized)

    override fun onCleared() { /* Do nothing */ }
}
