package com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.AppInfoUI

import kotlinx.coroutines.flow.FlowCollector

/**
 * This Collector maps the AppDetails model into an AppInfoUI model and emits it.
 * Missing details are emitted as the no-data UI model.
 */
class GetAppInfoCollector(
    private val collector: FlowCollector<AppInfoUI>,
    private val owner: GetAppInfo
) : FlowCollector<AppDetails?> {
    override suspend fun emit(value: AppDetails?) = collector.emit(
        if (value == null) {
            AppInfoUI.noData()
        } else {
            val consentInformation = owner.consentRepository.get()
            val advertisingId = owner.advertisingIdRetriever.retrieveAdvertisingId(owner.context)
            val xIfa = owner.xIfaProvider.provide()
            AppInfoUI(
                value.appKey,
                value.sdkVersion,
                value.bundleId,
                value.appVersion,
                advertisingId,
                xIfa,
                consentInformation
            )
        }
    )
}
