/*
 * Bridges a client-bid Google interstitial to the mediation interstitial adapter by forwarding
 * readiness, the show listener, destroy and show to the biddable ad. Load starts no request and
 * only reports whether that ad is already ready. With a cache, load also checks for this
 * placement's entry and then removes it.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.adapter

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleAdsInterstitialBiddableAd
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsCache
import com.drabenex.xmediator.mediation.google_ads.utils.googleC2S
import com.google.android.gms.ads.interstitial.InterstitialAd

internal class GoogleAdsInterstitialBidderAdapter(
    private val placementId: String,
    private val biddableAd: GoogleAdsInterstitialBiddableAd,
    private val cache: GoogleAdsCache<InterstitialAd>?,
) : InterstitialAdapter() {

    /**
     * Kept only on the biddable ad, so reads return whatever that ad currently holds.
     */
    override var showListener: AdapterShowListener?
        get() = biddableAd.showListener
        set(value) {
            biddableAd.showListener = value
        }

    override val isReady: Boolean get() = biddableAd.isReady
    override fun onDestroy() = biddableAd.destroy()

    override fun onLoad() {
        if (cache != null) {
            val existingAd = cache.get(placementId)
            // A missing entry is treated as already used, so load fails without checking
            // readiness.
            if (existingAd == null) {
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        reason = "ALREADY_USED",
                    ),
                )
                return
            }
        }

        if (biddableAd.isReady) {
            loadListener?.onLoaded()
        } else {
            XMediatorLogger.error(Category.googleC2S) { "Interstitial ad is not ready" }
            loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
        }

        // Runs after both success and the not-ready failure, so a later load fails as already used
        // unless the entry is stored again.
        cache?.remove(placementId)
    }

    override fun onShowed(activity: Activity) {
        biddableAd.show(activity)
    }
}
