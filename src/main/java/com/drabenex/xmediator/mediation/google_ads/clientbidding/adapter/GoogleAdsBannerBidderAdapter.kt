/*
 * Exposes a banner won in client-side bidding as a BannerAdapter. Every listener, view and
 * impression property reads and writes straight through to the wrapped biddable ad. load makes no
 * request: it reports the view that the bidding stage already loaded. When a cache is present,
 * load first removes the placement's entry so that the same bid cannot be reported twice.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.adapter

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleAdsBannerBiddableAd
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsCache
import com.drabenex.xmediator.mediation.google_ads.utils.googleC2S
import com.google.android.gms.ads.AdView

internal class GoogleAdsBannerBidderAdapter(
    private val placementId: String,
    private val biddableAd: GoogleAdsBannerBiddableAd,
    private val cache: GoogleAdsCache<AdView>?,
): BannerAdapter {

    /**
     * The getter and setter forward to the biddable ad, so a listener set here is the one the
     * biddable ad itself calls.
     */
    override var loadListener: LoadableListener?
        get() = biddableAd.loadListener
        set(value) {
            biddableAd.loadListener = value
        }

    override var showListener: AdapterShowListener?
        get() = biddableAd.showListener
        set(value) {
            biddableAd.showListener = value
        }

    override var view: View?
        get() = biddableAd.view
        set(value) {
            biddableAd.view = value
        }

    override var networkImpressionAware: Boolean
        get() = biddableAd.networkImpressionAware
        set(value) {
            biddableAd.networkImpressionAware = value
        }

    /**
     * The view's lifetime belongs to the biddable ad, so cleanup goes there.
     */
    override fun destroy() {
        biddableAd.destroy()
    }

    override fun load() {
        // With a cache, a false result from remove, such as on a second load for the same
        // placement, fails with ALREADY_USED. Without a cache this check is skipped.
        if (cache != null && !cache.remove(placementId)) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    reason = "ALREADY_USED",
                ),
            )
            return
        }

        // A null view means the bidding stage produced no banner, which is reported as Unexpected.
        if(biddableAd.view != null ){
            // Only checked when a cache exists. A view that already has a parent is refused as
            // ALREADY_ATTACHED instead of being handed out again.
            if (cache != null && biddableAd.view?.parent != null){
                XMediatorLogger.warning(Category.googleC2S) { "Banner view is already attached to a parent" }

                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        reason = "ALREADY_ATTACHED",
                    ),
                )
                return
            }

            // Reports success at once, because the banner was already loaded during bidding.
            loadListener?.onLoaded()
        } else {
            XMediatorLogger.error(Category.googleC2S) { "Banner view is not available" }
            loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
        }
    }
}
