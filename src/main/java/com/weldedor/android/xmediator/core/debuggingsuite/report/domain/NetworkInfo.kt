/*
 * The outcome of reading the report's networks: the SDK was not started, its initialization
 * failed, or the lists of found and missing adapters.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

sealed class NetworkInfo {
    object SdkNotInitialized : NetworkInfo()

    object Failed : NetworkInfo()

    data class Success(
        val successful: List<NetworkStatus.Successful>,
        val missing: List<NetworkStatus.MissingAdapter>,
    ) : NetworkInfo()
}
