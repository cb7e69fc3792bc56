/*
 * Wraps Vungle's Banners API as a BannerAdapter. load() asks for a banner at the size taken from
 * bannerSize. When the load callback reports success and the banner can play at that size, it
 * builds the VungleBanner, publishes it through view and then tells loadListener. Events from the
 * banner go to showListener through playAdCallback. destroy() releases the banner and clears view.
 * Listeners are read when each callback fires, so they need to be set before load() is called.
 */
package com.drabenex.xmediator.mediation.vungle

import android.view.View

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException

class VungleBannerAdapter(
    private val loadParams: VungleLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    override fun load() {
        // Each call builds a new config, so the size sent here matches the size used later by
        // canPlayAd and getBanner.
        Banners.loadBanner(loadParams.placementId, loadParams.adMarkup, getBannerConfig(), loadAdCallback)
    }

    /**
     * Left true because onAdViewed reports the network impression through showListener.
     */
    override var networkImpressionAware: Boolean = true
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null

    private var vungleBanner: VungleBanner? = null
    private var creativeId: String? = null

    private val loadAdCallback = object : LoadAdCallback {
        override fun onAdLoad(placementId: String) {
            // Checks playability with the same markup and size used for the request. For example,
            // if an Mrec loads but cannot play, load fails with RequestFailed(code = 0) and no
            // message.
            if (Banners.canPlayAd(placementId, loadParams.adMarkup, getAdSize())) {
                vungleBanner =
                    Banners.getBanner(placementId, loadParams.adMarkup, getBannerConfig(), playAdCallback)
                // Set before onLoaded, so a listener that reads view gets the banner rather than
                // null.
                view = vungleBanner
                loadListener?.onLoaded()
            } else {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(code = 0))
            }
        }

        override fun onError(placementId: String, exception: VungleException) {
            // Logs the failure, then passes the Vungle exception code and localized message on to
            // loadListener.
            XMediatorLogger.warning(Category.vungle) { "Banner.LoadOnError: ${exception.localizedMessage} - ${exception.message})" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = exception.exceptionCode,
                    message = exception.localizedMessage
                )
            )
        }
    }
    private val playAdCallback = object : PlayAdCallback {
        override fun onAdStart(placementId: String) {
            // No-Op
        }

        override fun onAdEnd(placementId: String?) {
            // Only this one-argument onAdEnd reports dismissal; the three-argument version below
            // does nothing.
            showListener?.onDismissed()
        }

        override fun onAdEnd(placementId: String?, completed: Boolean, isCTAClicked: Boolean) {
            // No-Op
        }

        override fun onAdClick(placementId: String?) {
            showListener?.onClicked()
            // onAdStart does nothing here, so onShowed is reported only on a click, after
            // onClicked.
            showListener?.onShowed()
        }

        override fun onAdRewarded(placementId: String?) {
            // No-Op
        }

        override fun onAdLeftApplication(placementId: String?) {
            // No-Op
        }

        override fun creativeId(creativeId: String) {
            // The qualified this is needed because the callback object's parameter has the same
            // name as the field.
            this@VungleBannerAdapter.creativeId = creativeId
        }

        override fun onError(placementId: String?, exception: VungleException) {
            XMediatorLogger.error(Category.vungle) { "Banner.ShowOnError: ${exception.localizedMessage} - ${exception.message})" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    code = exception.exceptionCode,
                    message = exception.localizedMessage
                )
            )
        }

        override fun onAdViewed(placementId: String?) {
            showListener?.onNetworkImpression()
        }
    }

    override fun destroy() {
        // Asks Vungle to tear down the banner, then drops the published view so the host no longer
        // holds it.
        vungleBanner?.destroyAd()
        view = null
    }

    private fun getBannerConfig() = BannerAdConfig().apply {
        adSize = this@VungleBannerAdapter.getAdSize()
    }

    /**
     * Exhaustive when with no else branch: Phone maps to BANNER, Tablet to BANNER_LEADERBOARD and
     * Mrec to VUNGLE_MREC.
     */
    private fun getAdSize() = when (bannerSize) {
        BannerSize.Phone -> AdConfig.AdSize.BANNER
        BannerSize.Tablet -> AdConfig.AdSize.BANNER_LEADERBOARD
        BannerSize.Mrec -> AdConfig.AdSize.VUNGLE_MREC
    }
}
