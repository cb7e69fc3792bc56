/*
 * Wraps a Chartboost Banner as a banner adapter. load builds the Banner from the instance's
 * location, the mapped size and one shared callback, then starts caching and publishes the banner
 * as the view at once. When caching answers, the callback either renders the creative and reports
 * the ad id to the load listener, or logs and reports a request failure named after the error
 * code. Clicks without error go to the show listener. Listeners must be set before Chartboost
 * answers, since the callback reads them only then.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Application
import android.view.View
import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostLoadParams
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost

class ChartboostBannerAdapter(
    private val context: Application,
    private val loadParams: ChartboostLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    /**
     * Created anew by each load; the callback and destroy act on whichever banner the field holds
     * at that moment.
     */
    private var banner: Banner? = null
    override var loadListener: LoadableListener? = null
    // Chartboost records its impression when the creative is rendered, before the banner is on screen,
    // so the core counts the impression itself
    override var networkImpressionAware = false
    override var showListener: AdapterShowListener? = null
    override var view: View? = null

    /**
     * One callback object lives as long as the adapter, so it reaches the current banner through
     * the field rather than through the event.
     */
    private val chartboostBannerCallback = object : BannerCallback {
        override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
            if (error == null) {
                // Renders the cached creative into the banner view
                banner?.show()
                loadListener?.onLoaded(event.adID)
            } else {
                XMediatorLogger.warning(Category.chartboost) { "Banner failed to load: $error" }
                // The failure message is only the code's enum constant name, not the fuller error
                // text logged above.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(message = error.code.name))
            }
        }

        override fun onAdRequestedToShow(event: ShowEvent) {
        }

        // A show error is only logged; nothing reaches the show listener.
        override fun onAdShown(event: ShowEvent, error: ShowError?) {
            if (error != null) {
                XMediatorLogger.warning(Category.chartboost) { "Banner failed to show: $error" }
            }
        }

        // Nothing is forwarded here, because networkImpressionAware is false and the core counts
        // impressions itself.
        override fun onImpressionRecorded(event: ImpressionEvent) {
        }

        override fun onAdClicked(event: ClickEvent, error: ClickError?) {
            if (error == null) {
                showListener?.onClicked()
            }
        }
    }

    override fun load() {
        banner = Banner(context, loadParams.adLocation, getBannerSize(), chartboostBannerCallback, loadParams.mediation)
        banner?.cache()
        // The view is set right after caching is requested, before any answer; the creative is
        // drawn into it only when onAdLoaded calls show.
        view = banner
    }

    /**
     * The when is exhaustive, so adding a core size stops compilation here until it gets a
     * Chartboost size.
     */
    private fun getBannerSize(): Banner.BannerSize = when (bannerSize) {
        BannerSize.Phone -> Banner.BannerSize.STANDARD
        BannerSize.Tablet -> Banner.BannerSize.LEADERBOARD
        BannerSize.Mrec -> Banner.BannerSize.MEDIUM
    }

    override fun destroy() {
        banner?.detach()
    }
}
