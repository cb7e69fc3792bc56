/*
 * Keeps the selected network name under one key in a private SharedPreferences file, so it
 * survives app restarts.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure

import android.content.Context
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository

internal class SharedPreferencesSelectedNetworkRepository(context: Context) : SelectedNetworkRepository {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Null when nothing has been saved, or after clear.
     */
    override suspend fun get(): String? = preferences.getString(SELECTED_NETWORK_KEY, null)

    /**
     * apply writes to disk in the background, but a get right after it already sees the new value
     * in memory.
     */
    override suspend fun save(networkName: String) {
        preferences.edit().putString(SELECTED_NETWORK_KEY, networkName).apply()
    }

    override suspend fun clear() {
        preferences.edit().remove(SELECTED_NETWORK_KEY).apply()
    }

    private companion object {
        const val PREFERENCES_NAME = "com.weldedor.xmediator.debuggingsuite"
        const val SELECTED_NETWORK_KEY = "in_app_testing_selected_network"
    }
}
