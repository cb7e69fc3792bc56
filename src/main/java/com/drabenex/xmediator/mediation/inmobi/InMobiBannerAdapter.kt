/*
 * Loads an InMobi banner for a numeric placement at the requested size and reports the outcome
 * through loadListener. Each load builds a new InMobiBanner and attaches the shared eventListener
 * before calling load on it. Only the success callback sets view to the loaded banner. Impressions
 * and clicks go to showListener, and destroy releases the banner held in the field.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.app.Application
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.inMobi
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

internal class InMobiBannerAdapter(
    private val context: Application,
    private val loadParams: InMobiLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null

    // InMobi reports the impression when the banner is on screen
    override var networkImpressionAware = true

    /**
     * Held only so destroy can release it.
     */
    private var banner: InMobiBanner? = null

    override fun load() {
        banner = InMobiBanner(context, loadParams.placementId).apply {
            // Set before load so that no callback of this request is missed.
            setListener(eventListener)
            // XMediator refreshes the banner itself
            setEnableAutoRefresh(false)
            setBannerSize(bannerSize.width, bannerSize.height)
            load()
        }
    }

    override fun destroy() {
        banner?.destroy()
        banner = null
    }

    /**
     * Declared after load in the source but initialized at construction, so it exists by the time
     * load runs. Its callbacks read loadListener and showListener as they are when each event
     * arrives.
     */
    private val eventListener = object : BannerAdEventListener() {
        override fun onAdLoadSucceeded(ad: InMobiBanner, adMetaInfo: AdMetaInfo) {
            view = ad
            loadListener?.onLoaded(adMetaInfo.creativeID)
        }

        override fun onAdLoadFailed(ad: InMobiBanner, status: InMobiAdRequestStatus) {
            XMediatorLogger.warning(Category.inMobi) { "Banner failed to load: ${status.statusCode} ${status.message}" }
            // The status code's enum name becomes the message, and the SDK's text becomes the
            // reason.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(message = status.statusCode.name, reason = status.message)
            )
        }

        override fun onAdImpression(ad: InMobiBanner) {
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(ad: InMobiBanner, params: Map<Any, Any>) {
            showListener?.onClicked()
        }
    }
}
