/*
 * Wraps a Chartboost Mediation banner that BannerParams hands over already loaded. As a result,
 * load makes no request: it wires the SDK listener, exposes the banner as the view and reports
 * success at once. When the network's banner cache flag is on, load first calls
 * HeliumBannerCache.remove for the placement and fails with ALREADY_USED if that returns false.
 * Clicks and recorded impressions flow from the SDK listener to showListener. destroy releases the
 * SDK banner and drops the view.
 */
package com.drabenex.xmediator.mediation.helium.adapter

import android.view.View
import com.chartboost.heliumsdk.ad.HeliumBannerAdListener
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork
import com.drabenex.xmediator.mediation.helium.entities.BannerParams
import com.drabenex.xmediator.mediation.helium.utils.helium

// Shows the banner the bidder already loaded (the won bid)
internal class HeliumBannerAdapter(
    params: BannerParams,
) : BannerAdapter {

    private val bannerAd = params.ad
    private val placementId = params.placementId

    private val tag = "Banner"

    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null
    /**
     * Kept true because onAdImpressionRecorded forwards the SDK's own impression through
     * onNetworkImpression.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * This is a getter, so the flag is read on every access. While caching is disabled it yields
     * null, and the check in load then compares null with false and goes on.
     */
    private val cache
        get() = HeliumBannerCache.takeIf {
            XMediatorHeliumMediationNetwork.cacheBannerEnabled
        }

    override fun load() {
        // With caching enabled, a missing entry means the banner was already used
        if (cache?.remove(placementId) == false) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "ALREADY_USED", null))
            return
        }

        bannerAd.heliumBannerAdListener = object : HeliumBannerAdListener {
            override fun onAdCached(
                placementName: String,
                loadId: String,
                winningBidInfo: Map<String, String>,
                error: ChartboostMediationAdException?
            ) {
                XMediatorLogger.debug(Category.helium) { "$tag onAdCached" }
            }

            override fun onAdClicked(placementName: String) {
                showListener?.onClicked()
            }

            override fun onAdImpressionRecorded(placementName: String) {
                XMediatorLogger.debug(Category.helium) { "$tag onAdImpressionRecorded" }
                showListener?.onNetworkImpression()
            }
        }
        view = bannerAd
        // Reported synchronously inside load, since no network request happens here.
        loadListener?.onLoaded()
    }

    override fun destroy() {
        bannerAd.destroy()
        view = null
    }
}
