/*
 * Process-wide singleton that keeps banner AdView instances by placement name. Its get, remove and
 * save calls go straight to a private PlacementCache, and it returns that store's results
 * unchanged.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.cache

import com.google.android.gms.ads.AdView

internal object GoogleAdsBannerAdViewCache : GoogleAdsCache<AdView> {

    private val store = PlacementCache<AdView>()

    override fun get(placement: String): AdView? {
        return store.get(placement)
    }

    override fun remove(placement: String): Boolean {
        return store.remove(placement)
    }

    override fun save(placement: String, ad: AdView) {
        store.save(placement, ad)
    }
}
