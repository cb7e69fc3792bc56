/*
 * Ends an in-app network test by removing the stored selected network name through the repository.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository

class ClearSelectedNetwork internal constructor(private val repository: SelectedNetworkRepository) {
    suspend fun execute() {
        repository.clear()
    }
}
