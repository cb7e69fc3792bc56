/*
 * Concurrent map from placement to one ad. Saving under a placement replaces its ad, and remove
 * reports whether one was there.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.cache

import java.util.concurrent.ConcurrentHashMap

internal class PlacementCache<T : Any> {

    private val ads = ConcurrentHashMap<String, T>()

    fun get(placement: String): T? = ads[placement]

    fun remove(placement: String): Boolean = ads.remove(placement) != null

    fun save(placement: String, ad: T) {
        ads[placement] = ad
    }
}
