/*
 * Process-wide singleton that keeps rewarded ads by placement name, which the rewarded bidder
 * adapter checks as a single-use entry. All calls go to a private PlacementCache.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.cache

import com.google.android.gms.ads.rewarded.RewardedAd

internal object GoogleAdsRewardedAdCache : GoogleAdsCache<RewardedAd> {

    private val store = PlacementCache<RewardedAd>()

    override fun get(placement: String): RewardedAd? {
        return store.get(placement)
    }

    override fun remove(placement: String): Boolean {
        return store.remove(placement)
    }

    override fun save(placement: String, ad: RewardedAd) {
        store.save(placement, ad)
    }
}
