/*
 * Puts Pangle banner loading behind the BannerAdapter interface. load() starts an asynchronous
 * request sized from the given BannerSize. On success, the load callback stores the ad and its
 * view, attaches an interaction listener and then notifies loadListener. The interaction listener
 * forwards show, click and dismiss events to showListener. Both listeners are read at the moment
 * an event fires, so a listener that is still null drops that event. destroy() releases the stored
 * ad and clears view.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangle

class PangleBannerAdapter(
    private val pangleLoadParams: PangleLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = true
    private val tag: String = "Banner"

    /**
     * This stays null until a load succeeds, so destroy() before that skips the Pangle destroy
     * call.
     */
    private var bannerAd: PAGBannerAd? = null

    override fun load() {
        XMediatorLogger.debug(Category.pangle) { "$tag: onLoad" }
        // Each call makes a new load listener, and the outcome comes back only through its
        // callbacks.
        PAGBannerAd.loadAd(
            pangleLoadParams.placementId,
            PAGBannerRequest(getBannerSize()),
            makeAdLoadListener(),
        )
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.pangle) { "$tag: onDestroy" }
        bannerAd?.destroy()
        view = null
    }

    /**
     * Width and height are copied directly, so a 320x50 BannerSize becomes PAGBannerSize(320, 50).
     */
    private fun getBannerSize() = PAGBannerSize(bannerSize.width, bannerSize.height)

    private fun makeAdLoadListener(): PAGBannerAdLoadListener {
        return object : PAGBannerAdLoadListener {
            override fun onError(code: Int, message: String?) {
                XMediatorLogger.warning(Category.pangle, PangleBannerAdapterMakeAdLoadListenerOnErrorClosure(this@PangleBannerAdapter, code, message))
                // Nothing is stored on failure, so view and bannerAd keep whatever values they had
                // before.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(code, message))
            }

            override fun onAdLoaded(ad: PAGBannerAd) {
                XMediatorLogger.info(Category.pangle, PangleBannerAdapterMakeAdLoadListenerOnAdLoadedClosure(this@PangleBannerAdapter))
                // The interaction listener is attached before onLoaded, so any show or click event
                // after the load reaches showListener.
                ad.setAdInteractionListener(interactionListener())
                // view is set before loadListener.onLoaded() runs, so a consumer that reads view
                // inside that callback gets the banner view.
                view = ad.bannerView
                bannerAd = ad
                loadListener?.onLoaded()
            }
        }
    }

    private fun interactionListener(): PAGBannerAdInteractionListener {
        return object : PAGBannerAdInteractionListener {
            override fun onAdShowed() {
                XMediatorLogger.debug(Category.pangle, PangleBannerAdapterInteractionListenerOnAdShowedClosure(this@PangleBannerAdapter))
                // The impression is reported through showListener.
                showListener?.onShowed()
            }

            override fun onAdClicked() {
                XMediatorLogger.debug(Category.pangle, PangleBannerAdapterInteractionListenerOnAdClickedClosure(this@PangleBannerAdapter))
                showListener?.onClicked()
            }

            override fun onAdDismissed() {
                XMediatorLogger.debug(Category.pangle, PangleBannerAdapterInteractionListenerOnAdDismissedClosure(this@PangleBannerAdapter))
                showListener?.onDismissed()
            }
        }
    }
}
