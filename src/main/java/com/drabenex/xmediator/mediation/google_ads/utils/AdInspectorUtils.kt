/*
 * Opens the Google Mobile Ads inspector after adding a fixed ID and this device's ID to the global
 * test device list, then runs the supplied callback when the inspector reports back, whether or
 * not an error arrived.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import android.content.Context
import com.drabenex.xmediator.core.utils.DeviceInformation
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

private fun runInspectorCallback(
    runnable: Runnable,
    e: AdInspectorError?
) {
    runnable.run()
}

internal fun openAdInspector(context: Context, adInspectorClosedCallback: Runnable) {
    val testDeviceIds = listOf(
        "B3EEABB8EE11C2BE770B684D95219ECB"
    ) + DeviceInformation(context).deviceId

    // Builds from the current global configuration, so its other settings are kept and only the
    // test device list is replaced.
    val configuration = MobileAds.getRequestConfiguration()
        .toBuilder()
        .setTestDeviceIds(testDeviceIds)
        .build()

    // This is set before the inspector opens, so the new test IDs are already in place when it
    // runs.
    MobileAds.setRequestConfiguration(configuration)

    MobileAds.openAdInspector(context) { error -> runInspectorCallback(adInspectorClosedCallback, error) }
}
