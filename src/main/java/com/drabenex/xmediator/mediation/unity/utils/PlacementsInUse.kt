package com.drabenex.xmediator.mediation.unity.utils

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Helper class to track what Unity Placement ids are in use and which instance of destroyable is using the id
 */
internal class PlacementsInUse<Adapter> {

    private val registeredPlacementIds = ConcurrentHashMap<String, WeakReference<Adapter>>()

    fun add(
        placementId: String,
        adapter: Adapter
    ) {
        registeredPlacementIds[placementId] = WeakReference(adapter)
    }

    fun remove(placementId: String) {
        registeredPlacementIds.remove(placementId)
    }

    fun isSameInstance(
        placementId: String,
        adapter: Adapter
    ): Boolean =
        registeredPlacementIds[placementId]?.get() == adapter

    fun isInUse(placementId: String): Boolean =
        registeredPlacementIds[placementId]?.get() != null
}
