/*
 * Keeps one adapter listener per instance id; subclasses route SDK callbacks through getInstance.
 * Public methods synchronize on the manager, so registration and lookups from different threads do
 * not interleave.
 */
package com.drabenex.xmediator.mediation.ironsource

import java.lang.ref.WeakReference
import java.util.HashMap

abstract class IronSourceManager<T> {
    // Listeners are held weakly so destroyed adapters can be collected
    private val instancesMap = HashMap<String, WeakReference<T>>()

    @Synchronized
    fun registerAdapter(instanceId: String, listener: T): Boolean {
        // Runs before the duplicate check, so the SDK listener is installed even when registration
        // is refused.
        resetListener()
        return if (hasListener(instanceId)) {
            false
        } else {
            putListener(instanceId, listener)
            true
        }
    }

    @Synchronized
    fun unregisterAdapter(instanceId: String, listener: T) {
        // Identity check: an adapter refused for an id cannot remove the one holding it.
        if (isListenerRegistered(instanceId, listener)) {
            instancesMap.remove(instanceId)
        }
    }

    @Synchronized
    fun getInstance(instanceId: String): T? {
        return instancesMap[instanceId]?.get()
    }

    /**
     * A collected listener counts as absent, so its id can be registered anew and the entry
     * overwritten.
     */
    private fun hasListener(instanceId: String): Boolean {
        return instancesMap[instanceId]?.get() != null
    }

    private fun putListener(instanceId: String, listener: T) {
        instancesMap[instanceId] = WeakReference(listener)
    }

    private fun isListenerRegistered(instanceId: String, listener: T): Boolean {
        return instancesMap[instanceId]?.get() === listener
    }

    abstract fun resetListener()
}
