package com.drabenex.xmediator.mediation.google_ads.clientbidding.cache

// Loaded Google ads kept per ad unit, so that a bid's ad can be served once
internal interface GoogleAdsCache<T> {
    fun get(placement: String): T?

    // True when an ad was there and is now removed
    fun remove(placement: String): Boolean

    fun save(key: String, ad: T)
}
