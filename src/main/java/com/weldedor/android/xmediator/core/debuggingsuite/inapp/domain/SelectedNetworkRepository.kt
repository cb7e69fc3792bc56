package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain

/**
 * The network under in-app testing (its name), kept across app restarts.
 */
internal interface SelectedNetworkRepository {
    suspend fun get(): String?
    suspend fun save(networkName: String)
    suspend fun clear()
}
