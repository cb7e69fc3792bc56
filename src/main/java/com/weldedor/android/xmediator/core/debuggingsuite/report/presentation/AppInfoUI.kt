/*
 * Holds the app details the integration report displays, as strings plus consent information, and
 * offers a placeholder instance for when no real data exists.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.presentation

import com.drabenex.xmediator.core.api.entities.ConsentInformation

data class AppInfoUI(
    val appKey: String,
    val sdkVersion: String,
    val bundleId: String,
    val appVersion: String,
    val ifa: String,
    val xIfa: String,
    val consentInformation: ConsentInformation
) {

    companion object {
        /**
         * Every string field gets the same placeholder, and both consent arguments are null.
         */
        internal fun noData() = AppInfoUI(
            appKey = "N/D",
            sdkVersion = "N/D",
            bundleId = "N/D",
            appVersion = "N/D",
            ifa = "N/D",
            xIfa = "N/D",
            consentInformation = ConsentInformation(null, null)
        )
    }
}
