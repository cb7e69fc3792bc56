/*
 * Wraps a Unity BannerView behind the mediation BannerAdapter contract. load builds the banner
 * from the weakly held activity, the placement id and the requested size, and exposes it through
 * view. A single listener, created with the adapter, forwards load success, load failure and
 * clicks to whichever loadListener and showListener are set when each event arrives. destroy
 * releases the Unity banner.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.unity
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import java.lang.ref.WeakReference

internal class UnityBannerAdapter(
    private val bannerSize: BannerSize,
    private val loadParams: UnityLoadParams,
    private val activityWeakReference: WeakReference<Activity>
) : BannerAdapter {

    override var view: View? = null
    override var networkImpressionAware: Boolean = false
    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null
    private var bannerView: BannerView? = null

    override fun load() {
        val activity = activityWeakReference.get()

        // If the activity has already been collected, load fails at once with a null code and no
        // banner is created.
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }

        val bannerAdView = BannerView(activity, loadParams.placementId, getBannerSize())
        bannerView = bannerAdView
        bannerAdView.listener = bannerListener
        // view is set before the load finishes, so callers can reach the banner object while it is
        // still loading.
        view = bannerView

        bannerAdView.load()
    }

    /**
     * Width and height pass through unchanged, with no mapping to fixed Unity sizes.
     */
    private fun getBannerSize(): UnityBannerSize {
        return UnityBannerSize(bannerSize.width, bannerSize.height)
    }

    override fun destroy() {
        bannerView?.destroy()
        bannerView = null
    }

    /**
     * This is initialized at construction even though it is declared below load, so it already
     * exists when load assigns it.
     */
    private val bannerListener = object : BannerView.Listener() {
        override fun onBannerLoaded(bannerAdView: BannerView) {
            loadListener?.onLoaded()
        }

        override fun onBannerClick(banner: BannerView?) {
            showListener?.onClicked()
        }

        // The Unity error code's enum ordinal becomes the numeric code, so its value depends on
        // that enum's declaration order.
        override fun onBannerFailedToLoad(bannerAdView: BannerView?, errorInfo: BannerErrorInfo) {
            XMediatorLogger.warning(Category.unity) { "onBannerFailedToLoad: ${errorInfo.errorMessage}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorInfo.errorCode.ordinal,
                    errorInfo.errorMessage
                )
            )
        }
    }
}
