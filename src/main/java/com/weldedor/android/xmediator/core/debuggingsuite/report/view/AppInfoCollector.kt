/*
 * Renders each AppInfoUI emitted by a flow into the report activity's views. It logs the value,
 * writes six identifier and version fields into their TextViews, then shows or hides the consent
 * block. Its only state is the activity, so every emission overwrites the previous values in
 * place. Views are looked up on each emission, so it must run only after the activity's content
 * view is set.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.view

import android.widget.TextView
import android.view.View

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite

import kotlinx.coroutines.flow.FlowCollector

internal class AppInfoCollector(private val activity: IntegrationReportActivity) : FlowCollector<AppInfoUI> {

  override suspend fun emit(value: AppInfoUI) {
    XMediatorLogger.debug(Category.debuggingSuite) { "App info: $value" }

    activity.findViewById<TextView>(R.id.app_key).text = value.appKey
    activity.findViewById<TextView>(R.id.sdk_version).text = value.sdkVersion
    activity.findViewById<TextView>(R.id.app_version).text = value.appVersion
    activity.findViewById<TextView>(R.id.bundle_id).text = value.bundleId
    activity.findViewById<TextView>(R.id.ifa_id).text = value.ifa
    activity.findViewById<TextView>(R.id.xifa_id).text = value.xIfa

    // The consent block is hidden only when both flags are null. If just one is known, the block
    // is shown and the other reads N/D: hasUserConsent=true with doNotSell=null shows "true" and
    // "N/D".
    value.consentInformation.let { consentInformation ->
      if (consentInformation.hasUserConsent == null && consentInformation.doNotSell == null) {
        activity.findViewById<View>(R.id.x3m_consent_information).visibility = View.GONE
      } else {
        activity.findViewById<View>(R.id.x3m_consent_information).visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.x3m_has_user_consent_id).text =
          consentInformation.hasUserConsent?.toString() ?: "N/D"
        activity.findViewById<TextView>(R.id.x3m_do_not_sell_id).text =
          consentInformation.doNotSell?.toString() ?: "N/D"
      }
    }
  }

}
