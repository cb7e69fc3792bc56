/*
 * Logs moves of the whole process to the foreground and background through ProcessLifecycleOwner,
 * under its own APP-LIFECYCLE category.
 */
package com.drabenex.xmediator.core.utils.logging

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Logs when the app goes to the foreground or the background.
 */
class AppLifecycleLogger {
    private val category = Category("APP-LIFECYCLE")

    /**
     * Lifecycle observers must be added on the main thread, hence the switch. Each call adds
     * another observer, and an observer added while the app is visible gets onStart at once.
     */
    suspend fun subscribeToLifecycleEvents() = withContext(Dispatchers.Main) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                XMediatorLogger.info(category) { "App moved to foreground" }
            }

            override fun onStop(owner: LifecycleOwner) {
                XMediatorLogger.info(category) { "App moved to background" }
            }
        })
    }
}
