/*
 * Keeps one cached Helium banner per placement string in a process-wide concurrent map, together
 * with its price and winning bid info. Lookups that hit and all writes log to the helium category,
 * and a put replaces any earlier entry for the same placement.
 */
package com.drabenex.xmediator.mediation.helium.adapter

import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.utils.helium
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

internal object HeliumBannerCache {

    private val cache: ConcurrentMap<String, BannerCached> = ConcurrentHashMap()

    operator fun get(placement: String): BannerCached? {
        return cache[placement]?.also {
            XMediatorLogger.info(Category.helium) { "Banner found in cache for placement $placement" }
        }
    }

    fun put(placement: String, ad: BannerCached) {
        XMediatorLogger.info(Category.helium) { "Caching banner for placement $placement" }
        cache[placement] = ad
    }

    /**
     * Returns true only when an entry was present, so a second remove of the same placement
     * returns false.
     */
    fun remove(placement: String): Boolean {
        XMediatorLogger.info(Category.helium) { "Removing cached banner for placement $placement" }
        return cache.remove(placement) != null
    }

    data class BannerCached(
        val banner: HeliumBannerAd,
        val price: Double,
        val winningBidInfo: Map<String, String>,
    )
}
