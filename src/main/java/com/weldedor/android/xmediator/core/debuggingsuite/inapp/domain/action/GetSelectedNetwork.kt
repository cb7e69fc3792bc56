package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository

class GetSelectedNetwork internal constructor(private val repository: SelectedNetworkRepository) {
    // The name of the network under test, or null when there is no test
    suspend fun execute(): String? = repository.get()
}
