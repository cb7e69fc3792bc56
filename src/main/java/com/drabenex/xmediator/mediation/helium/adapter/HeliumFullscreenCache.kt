/*
 * Keeps one cached Chartboost Mediation fullscreen ad and its price per placement string in a
 * process-wide concurrent map. The interstitial adapter reads it at load time and removes the
 * entry once it reports the ad as loaded.
 */
package com.drabenex.xmediator.mediation.helium.adapter

import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.utils.helium
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

internal object HeliumFullscreenCache {

    private val cache: ConcurrentMap<String, FullscreenCached> = ConcurrentHashMap()

    operator fun get(placement: String): FullscreenCached? {
        return cache[placement]?.also {
            XMediatorLogger.info(Category.helium) { "Fullscreen ad found in cache for placement $placement" }
        }
    }

    fun put(placement: String, ad: FullscreenCached) {
        XMediatorLogger.info(Category.helium) { "Caching fullscreen ad for placement $placement" }
        cache[placement] = ad
    }

    /**
     * Unlike the banner cache, this gives no result, so callers cannot tell whether an entry
     * existed; removing an absent placement changes nothing beyond the log line.
     */
    fun remove(placement: String) {
        XMediatorLogger.info(Category.helium) { "Removing cached fullscreen ad for placement $placement" }
        cache.remove(placement)
    }

    data class FullscreenCached(
        val fullscreen: ChartboostMediationFullscreenAd,
        val price: Double,
    )
}
