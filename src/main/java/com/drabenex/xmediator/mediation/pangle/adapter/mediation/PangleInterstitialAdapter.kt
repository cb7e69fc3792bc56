/*
 * Loads and shows a Pangle interstitial for a waterfall placement. onLoad asks the SDK for an ad
 * under the placement id. The listener either stores the ad and reports loaded, or passes the SDK
 * error code and message on as a failed load. onShowed takes the stored ad out of the field,
 * attaches the shared interstitial interaction listener and shows it. isReady is therefore true
 * only between a successful load and the next show or destroy.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.adapter.interstitialInteractionListener
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangle

internal class PangleInterstitialAdapter(private val loadParams: PangleLoadParams) : InterstitialAdapter() {

    /**
     * Null until a load succeeds, and null again after a show or destroy; isReady reads this
     * field.
     */
    private var interstitialAd: PAGInterstitialAd? = null

    override val isReady: Boolean
        get() = interstitialAd != null

    override fun onLoad() {
        XMediatorLogger.debug(Category.pangle) { "Interstitial: onLoad ${loadParams.placementId}" }
        PAGInterstitialAd.loadAd(loadParams.placementId, PAGInterstitialRequest(), object : PAGInterstitialAdLoadListener {
            override fun onError(code: Int, message: String?) {
                XMediatorLogger.warning(Category.pangle) { "Interstitial: onError ($code) $message" }
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(code, message))
            }

            override fun onAdLoaded(ad: PAGInterstitialAd) {
                XMediatorLogger.info(Category.pangle) { "Interstitial: onAdLoaded" }
                // The ad is stored before onLoaded is called, so a show started from inside the
                // loaded callback finds it.
                interstitialAd = ad
                loadListener?.onLoaded()
            }
        })
    }

    // A Pangle ad shows once
    override fun onShowed(activity: Activity) {
        val ad = interstitialAd ?: return run {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = "no ad loaded"))
        }
        interstitialAd = null
        // The listener is attached just before show, so the ad's interaction events are reported
        // through this adapter.
        ad.setAdInteractionListener(interstitialInteractionListener(this))
        ad.show(activity)
    }

    override fun onDestroy() {
        interstitialAd = null
    }
}
