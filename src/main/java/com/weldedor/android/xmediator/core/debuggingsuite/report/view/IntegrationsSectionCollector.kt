/*
 * Turns each NetworkInfo emitted by a flow into the integration report's content. It first empties
 * both integration lists. It then either sets an error message on the activity for the
 * not-initialized and failed cases, or appends the found and the missing networks.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.view

import android.widget.LinearLayout
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkInfo
import kotlinx.coroutines.flow.FlowCollector

internal class IntegrationsSectionCollector(private val activity: IntegrationReportActivity) : FlowCollector<NetworkInfo> {

    override suspend fun emit(value: NetworkInfo) {
        // The activity appends rows: clear the previous ones first
        activity.findViewById<LinearLayout>(R.id.sdk_integrations).removeAllViews()
        activity.findViewById<LinearLayout>(R.id.adapter_missing_integrations).removeAllViews()

        when (value) {
            // The error cases leave both lists empty, as cleared above.
            NetworkInfo.SdkNotInitialized -> activity.setErrorMessage(R.string.com_weldedor_string_sdk_not_initialized)
            NetworkInfo.Failed -> activity.setErrorMessage(R.string.com_weldedor_string_sdk_initialization_failed)
            is NetworkInfo.Success -> {
                // Rows are appended in the order each list already holds, because this collector
                // does no sorting of its own.
                activity.addSdkIntegrations(value.successful)
                activity.addMissingIntegrations(value.missing)
            }
        }
    }
}
