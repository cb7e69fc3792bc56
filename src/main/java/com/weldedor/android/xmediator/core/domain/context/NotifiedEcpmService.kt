package com.weldedor.android.xmediator.core.domain.context

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hears when a loaded ad of a placement was upgraded in the background to an instance of another eCPM, and tells
 * the subscribers of that placement.
 */
internal class NotifiedEcpmService {
    private val subscribers = ConcurrentHashMap<String, CopyOnWriteArrayList<(Float) -> Unit>>()

    fun subscribe(placementId: String, listener: (Float) -> Unit) {
        subscribers.getOrPut(placementId) { CopyOnWriteArrayList() }.add(listener)
    }

    fun notifiedUpdate(placementId: String, ecpm: Float) {
        subscribers[placementId]?.forEach { it(ecpm) }
    }
}
