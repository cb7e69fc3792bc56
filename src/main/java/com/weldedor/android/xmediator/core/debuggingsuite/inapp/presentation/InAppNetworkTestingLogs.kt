/*
 * Builds the log texts for starting an in-app test of one network, which names the network, and
 * for stopping it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

internal fun onNetworkSelectedLog(network: NetworkStatus.Successful): String =
    "In-app testing started for ${network.name}: waterfalls only load that network."

internal fun stopTestLog(): String = "In-app testing stopped: waterfalls load every network."
