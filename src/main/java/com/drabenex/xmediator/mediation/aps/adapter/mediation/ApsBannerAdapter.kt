/*
 * Shows an APS banner bid that has already won. load makes a DTBAdView, publishes it as view and
 * fetches the ad from the bid info in the response. BannerListener then forwards APS events to the
 * load and show listeners; open, close and leave-application are only logged.
 */
package com.drabenex.xmediator.mediation.aps.adapter.mediation

import android.app.Application
import android.view.View
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdView
import com.amazon.device.ads.SDKUtilities
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.aps

// Renders a won APS banner bid in a DTBAdView
internal class ApsBannerAdapter(
    private val application: Application,
    private val dtbAdResponse: DTBAdResponse
) : BannerAdapter {

    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null
    override var networkImpressionAware: Boolean = true
    private var adView: DTBAdView? = null

    override fun load() {
        val bannerView = DTBAdView(application, BannerListener())
        // Both references point at the same view. view is set before fetchAd, so it is already
        // non-null when a load callback runs.
        adView = bannerView
        view = bannerView
        bannerView.fetchAd(SDKUtilities.getBidInfo(dtbAdResponse))
    }

    /**
     * Frees the APS view and clears both references, so a later load starts from a new view.
     */
    override fun destroy() {
        adView?.destroy()
        adView = null
        view = null
    }

    /**
     * Inner, so its callbacks reach the adapter's current listeners and log with the adapter's
     * toString.
     */
    inner class BannerListener : DTBAdBannerListener {
        override fun onAdLoaded(view: View) {
            XMediatorLogger.info(Category.aps) { "onAdLoaded: ${this@ApsBannerAdapter}" }
            loadListener?.onLoaded()
        }

        override fun onAdFailed(view: View?) {
            XMediatorLogger.info(Category.aps) { "onAdFailed: ${this@ApsBannerAdapter}" }
            // APS gives no error code here, so 0 is passed.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(0))
        }

        override fun onAdClicked(view: View?) {
            XMediatorLogger.debug(Category.aps) { "onAdClicked: ${this@ApsBannerAdapter}" }
            showListener?.onClicked()
        }

        override fun onAdLeftApplication(view: View?) {
            XMediatorLogger.debug(Category.aps) { "onAdLeftApplication: ${this@ApsBannerAdapter}" }
        }

        override fun onAdOpen(view: View?) {
            XMediatorLogger.debug(Category.aps) { "onAdOpen: ${this@ApsBannerAdapter}" }
        }

        override fun onAdClosed(view: View?) {
            XMediatorLogger.debug(Category.aps) { "onAdClosed: ${this@ApsBannerAdapter}" }
        }

        override fun onImpressionFired(view: View?) {
            XMediatorLogger.debug(Category.aps) { "onImpressionFired: ${this@ApsBannerAdapter}" }
            // The impression is reported only when APS fires it, not on load.
            showListener?.onNetworkImpression()
        }
    }
}
