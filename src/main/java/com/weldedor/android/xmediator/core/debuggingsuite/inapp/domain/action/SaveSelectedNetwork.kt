/*
 * Starts an in-app test by storing the chosen network's name; this action only takes a
 * NetworkStatus.Successful.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

class SaveSelectedNetwork internal constructor(private val repository: SelectedNetworkRepository) {
    suspend fun execute(network: NetworkStatus.Successful) {
        repository.save(network.name)
    }
}
