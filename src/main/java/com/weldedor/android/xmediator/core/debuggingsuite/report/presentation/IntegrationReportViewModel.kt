/*
 * Turns two use-case flows into state flows that start with placeholder values, so collectors get
 * a value at once and afterwards only the latest one. Collection starts in the constructor on the
 * given scope, and onCleared cancels that scope, ending both collections.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.presentation

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action.GetAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action.GetNetworksInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Exposes the client application info and the networks integration status for the integration report.
 */
internal class IntegrationReportViewModel(
    private val getAppInfo: GetAppInfo,
    private val getNetworksInfo: GetNetworksInfo,
    private val coroutineScope: CoroutineScope = CoroutineScope(CoroutineDispatchers().computation)
) : IntegrationReportContract {

    private val _appInfoUI: MutableStateFlow<AppInfoUI> = MutableStateFlow(AppInfoUI.noData())
    override val appInfoUI: Flow<AppInfoUI> = _appInfoUI

    private val _networkInfo: MutableStateFlow<NetworkInfo> = MutableStateFlow(NetworkInfo.SdkNotInitialized)
    override val networkInfo: Flow<NetworkInfo> = _networkInfo

    init {
        // Separate launches let each source update on its own, so a slow or never-ending flow does
        // not hold back the other.
        coroutineScope.launch { getNetworksInfo.execute().collect { _networkInfo.value = it } }
        coroutineScope.launch { getAppInfo.execute().collect { _appInfoUI.value = it } }
    }

    override fun onCleared() {
        // This also cancels a scope passed in by the caller, stopping any other work running on
        // it.
        coroutineScope.cancel()
    }
}
