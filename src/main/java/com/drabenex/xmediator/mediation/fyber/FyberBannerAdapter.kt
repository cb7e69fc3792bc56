/*
 * Loads a Fyber banner spot and exposes it as a banner adapter. load attaches a view unit
 * controller carrying the events listener to a new spot, sets a request listener and requests the
 * ad built from the load params. On success a fresh FrameLayout is bound to the controller and
 * becomes the view before the load listener hears onLoaded. On failure the error code's name is
 * reported instead. Impressions and clicks later reach the show listener, and destroy releases the
 * spot.
 */
package com.drabenex.xmediator.mediation.fyber

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fyber.utils.fyber
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode

// The banner's size is the one of the spot on Fyber's side
internal class FyberBannerAdapter(
    private val loadParams: FyberLoadParams,
    private val application: Application
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null

    // Fyber reports the impression when the banner is on screen
    override var networkImpressionAware = true

    /**
     * Set by load and cleared by destroy; the request listener uses the spot passed to it, not
     * this field.
     */
    private var adSpot: InneractiveAdSpot? = null

    override fun load() {
        val controller = InneractiveAdViewUnitController().apply { setEventsListener(eventsListener) }
        adSpot = InneractiveAdSpotManager.get().createSpot().apply {
            addUnitController(controller)
            setRequestListener(object : InneractiveAdSpot.RequestListener {
                override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {
                    // The view is assigned before onLoaded, so it is already non-null when the
                    // load listener runs.
                    view = FrameLayout(application).also { controller.bindView(it) }
                    loadListener?.onLoaded()
                }

                override fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot, errorCode: InneractiveErrorCode) {
                    XMediatorLogger.warning(Category.fyber) { "Banner failed to load: ${errorCode.name}" }
                    loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(message = errorCode.name))
                }
            })
            requestAd(loadParams.toAdRequest())
        }
    }

    override fun destroy() {
        adSpot?.destroy()
        adSpot = null
    }

    /**
     * Declared after load but initialized at construction, so it exists before load hands it to
     * the controller.
     */
    private val eventsListener = object : InneractiveAdViewEventsListener {
        override fun onAdImpression(adSpot: InneractiveAdSpot) {
            // Forwarded as the network impression, matching networkImpressionAware being true.
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(adSpot: InneractiveAdSpot) {
            showListener?.onClicked()
        }
    }
}
