/*
 * Wraps an interstitial ad for an already-received bid response and reports its lifecycle to the
 * rewarded-ad listeners. onLoad builds a DTBAdInterstitial from the weakly held activity and
 * fetches it with the response's bid info. The result arrives later through FullscreenListener,
 * which forwards each callback to loadListener, showListener or rewardListener. onShowed displays
 * the interstitial and onDestroy drops the reference.
 */
package com.drabenex.xmediator.mediation.aps.adapter.mediation

import android.app.Activity
import android.view.View
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.SDKUtilities
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.aps
import java.lang.ref.WeakReference

internal class ApsFullscreenAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val dtbAdResponse: DTBAdResponse
) : RewardedAdapter() {

    /**
     * Created in onLoad and cleared in onDestroy; isReady checks only that this reference is
     * non-null.
     */
    private var adView: DTBAdInterstitial? = null
    override val isReady: Boolean
        get() = adView != null

    override fun onLoad() {
        val activity = activityWeakReference.get()

        // The activity is held weakly and may already be collected, so the load fails with a
        // request error instead of creating the interstitial.
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }

        adView = DTBAdInterstitial(activity, FullscreenListener())
        // Success or failure is not returned here; it comes back through the FullscreenListener
        // callbacks.
        adView?.fetchAd(SDKUtilities.getBidInfo(dtbAdResponse))
    }

    override fun onShowed(activity: Activity) {
        // The activity argument is not used, and nothing is shown if onLoad never created the
        // interstitial.
        adView?.show()
    }

    override fun onDestroy() {
        adView = null
    }

    /**
     * Inner so it can reach the outer adapter's listeners and log the adapter itself.
     */
    inner class FullscreenListener : DTBAdInterstitialListener {
        override fun onAdLoaded(adView: View) {
            XMediatorLogger.info(Category.aps) { "onAdLoaded: ${this@ApsFullscreenAdapter}" }
            loadListener?.onLoaded()
        }

        override fun onAdFailed(view: View?) {
            XMediatorLogger.info(Category.aps) { "onAdFailed: ${this@ApsFullscreenAdapter}" }
            // No failure detail is taken from the view, so a fixed code of 0 is reported.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(0))
        }

        override fun onAdClicked(view: View?) {
            XMediatorLogger.debug(Category.aps) { "onAdClicked: ${this@ApsFullscreenAdapter}" }
            showListener?.onClicked()
        }

        /**
         * Only logged; no listener is told.
         */
        override fun onAdLeftApplication(view: View?) {
            XMediatorLogger.debug(Category.aps) { "onAdLeftApplication: ${this@ApsFullscreenAdapter}" }
        }

        override fun onAdOpen(view: View?) {
            XMediatorLogger.debug(Category.aps) { "onAdOpen: ${this@ApsFullscreenAdapter}" }
            showListener?.onShowed()
        }

        override fun onAdClosed(view: View?) {
            XMediatorLogger.debug(Category.aps) { "onAdClosed: ${this@ApsFullscreenAdapter}" }
            showListener?.onDismissed()
        }

        override fun onImpressionFired(view: View?) {
            XMediatorLogger.debug(Category.aps) { "onImpressionFired: ${this@ApsFullscreenAdapter}" }
            showListener?.onNetworkImpression()
        }

        /**
         * A completed video is what grants the reward.
         */
        override fun onVideoCompleted(view: View?) {
            XMediatorLogger.debug(Category.aps) { "onVideoCompleted: ${this@ApsFullscreenAdapter}" }
            rewardListener?.onEarnReward()
        }
    }
}
