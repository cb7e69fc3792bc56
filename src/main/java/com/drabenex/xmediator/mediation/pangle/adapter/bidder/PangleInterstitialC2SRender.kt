/*
 * Wraps a Pangle interstitial that was loaded before this adapter existed. onLoad sends no request
 * and reports success at once. onShowed gives the ad to the SDK one time, and after that isReady
 * turns false.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.mediation.pangle.adapter.interstitialInteractionListener

// Shows the interstitial a won client bid already loaded
internal class PangleInterstitialC2SRender(ad: PAGInterstitialAd) : InterstitialAdapter() {

    private var interstitialAd: PAGInterstitialAd? = ad

    override val isReady: Boolean
        get() = interstitialAd != null

    /**
     * The ad came in through the constructor, so onLoad only confirms that it is there.
     */
    override fun onLoad() {
        loadListener?.onLoaded()
    }

    // A Pangle ad shows once
    override fun onShowed(activity: Activity) {
        val ad = interstitialAd ?: return run {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = "no ad loaded"))
        }
        // Clearing the field before show makes a second onShowed report "no ad loaded" instead of
        // showing the same ad again.
        interstitialAd = null
        ad.setAdInteractionListener(interstitialInteractionListener(this))
        ad.show(activity)
    }

    override fun onDestroy() {
        interstitialAd = null
    }
}
