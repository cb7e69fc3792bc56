/*
 * Wraps an AppLovin banner ad view behind the mediator's BannerAdapter contract. load() builds the
 * view for the configured size and zone, attaches three AppLovin listeners and starts the request.
 * Those listeners forward load results, fullscreen open and close, display failures and clicks to
 * loadListener and showListener. The listeners are read when each callback fires, so events
 * arriving while one is null are dropped. destroy() releases the view.
 */
package com.drabenex.xmediator.mediation.applovin

import android.content.Context
import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.utils.appLovin

class AppLovinBannerAdapter(
    private val appLovinSdk: AppLovinSdk,
    private val loadParams: AppLovinLoadParams,
    private val context: Context,
    private val bannerSize: BannerSize
) : BannerAdapter {

    /**
     * Stays null until load() runs.
     */
    private var appLovinAdView: AppLovinAdView? = null
    override var loadListener: LoadableListener? = null
    override var networkImpressionAware = false
    override var showListener: AdapterShowListener? = null
    override var view: View? = null

    private val appLovinLoadListener = object : AppLovinAdLoadListener {
        override fun adReceived(ad: AppLovinAd) {
            // The ad's numeric id, converted to text, is reported as the loaded identifier.
            loadListener?.onLoaded(ad.adIdNumber.toString())
        }

        override fun failedToReceiveAd(errorCode: Int) {
            // AppLovin's integer error code travels inside RequestFailed.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode))
        }
    }

    private val appLovinEventListener = object : AppLovinAdViewEventListener {
        // A banner expanding to fullscreen is reported as shown, and closing it as dismissed.
        override fun adOpenedFullscreen(ad: AppLovinAd, adView: AppLovinAdView) {
            showListener?.onShowed()
        }

        override fun adClosedFullscreen(ad: AppLovinAd, adView: AppLovinAdView) {
            showListener?.onDismissed()
        }

        override fun adFailedToDisplay(
            ad: AppLovinAd,
            adView: AppLovinAdView,
            code: AppLovinAdViewDisplayErrorCode
        ) {
            // The display error code only reaches the log, not the ShowFailed error.
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed()
            )
            XMediatorLogger.warning(Category.appLovin) {
                "Banner failed to display: $code"
            }
        }

        // Leaving the application is not reported to the mediator.
        override fun adLeftApplication(ad: AppLovinAd, adView: AppLovinAdView) {
        }
    }

    private val appLovinClickListener = AppLovinAdClickListener { _ ->
        showListener?.onClicked()
    }

    override fun load() {
        appLovinAdView = AppLovinAdView(appLovinSdk, getBannerSize(), loadParams.zoneId, context)
        appLovinAdView?.run {
            // Gives the view a fresh id so it can be found once placed in a layout.
            id = View.generateViewId()
            setAdLoadListener(appLovinLoadListener)
            setAdViewEventListener(appLovinEventListener)
            setAdClickListener(appLovinClickListener)
            // Called only after all listeners are set, so no callback goes unheard.
            loadNextAd()
        }
        // Exposed as soon as load() returns, before the ad has arrived.
        view = appLovinAdView
    }

    /**
     * Maps each BannerSize to an AppLovin size; for example, Tablet requests LEADER.
     */
    private fun getBannerSize(): AppLovinAdSize = when (bannerSize) {
        BannerSize.Phone -> AppLovinAdSize.BANNER
        BannerSize.Tablet -> AppLovinAdSize.LEADER
        BannerSize.Mrec -> AppLovinAdSize.MREC
    }

    override fun destroy() {
        // Does nothing if load() never ran.
        appLovinAdView?.destroy()
    }
}
