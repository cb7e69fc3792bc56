/*
 * Process-wide singleton that keeps interstitial ads by placement name. Every operation goes to a
 * private PlacementCache, so lookups, removals and saves behave exactly as that store does.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.cache

import com.google.android.gms.ads.interstitial.InterstitialAd

internal object GoogleAdsInterstitialAdCache : GoogleAdsCache<InterstitialAd> {

    private val store = PlacementCache<InterstitialAd>()

    override fun get(placement: String): InterstitialAd? {
        return store.get(placement)
    }

    override fun remove(placement: String): Boolean {
        return store.remove(placement)
    }

    override fun save(placement: String, ad: InterstitialAd) {
        store.save(placement, ad)
    }
}
