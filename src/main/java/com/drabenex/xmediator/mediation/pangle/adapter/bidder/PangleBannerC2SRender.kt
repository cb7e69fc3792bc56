/*
 * Turns a PAGBannerAd loaded during bidding into a BannerAdapter. load only attaches an
 * interaction listener, exposes the SDK's banner view and reports success at once. Shows, clicks
 * and dismissals are logged and forwarded to showListener, and destroy releases the SDK ad and
 * clears the view.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangle

// Shows the banner a won client bid already loaded
internal class PangleBannerC2SRender(private val bannerAd: PAGBannerAd) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = true

    override fun load() {
        // The listener reads showListener when each event arrives, so showListener may be assigned
        // after load.
        bannerAd.setAdInteractionListener(object : PAGBannerAdInteractionListener {
            override fun onAdShowed() {
                XMediatorLogger.debug(Category.pangle) { "Banner bid: onAdShowed" }
                showListener?.onShowed()
            }

            override fun onAdClicked() {
                XMediatorLogger.debug(Category.pangle) { "Banner bid: onAdClicked" }
                showListener?.onClicked()
            }

            override fun onAdDismissed() {
                XMediatorLogger.debug(Category.pangle) { "Banner bid: onAdDismissed" }
                showListener?.onDismissed()
            }
        })
        // The view comes straight from the already loaded ad, so onLoaded follows without waiting
        // on the network.
        view = bannerAd.bannerView
        loadListener?.onLoaded()
    }

    override fun destroy() {
        bannerAd.destroy()
        view = null
    }
}
