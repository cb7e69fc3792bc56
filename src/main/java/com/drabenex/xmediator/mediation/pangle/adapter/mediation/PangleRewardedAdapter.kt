/*
 * Loads and shows a Pangle rewarded ad for a waterfall placement. onLoad requests an ad under the
 * placement id. On success the ad is kept in rewardedAd and the load listener is told; on error
 * the SDK code and message go out as a failed load. onShowed removes the kept ad, hooks the
 * rewarded interaction listener to this adapter and shows it, so each loaded ad is shown at most
 * once.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.adapter.rewardedInteractionListener
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangle

internal class PangleRewardedAdapter(private val loadParams: PangleLoadParams) : RewardedAdapter() {

    /**
     * Holds the loaded ad; it is null before a successful load, after a show and after destroy.
     */
    private var rewardedAd: PAGRewardedAd? = null

    override val isReady: Boolean
        get() = rewardedAd != null

    override fun onLoad() {
        XMediatorLogger.debug(Category.pangle) { "Rewarded: onLoad ${loadParams.placementId}" }
        PAGRewardedAd.loadAd(loadParams.placementId, PAGRewardedRequest(), object : PAGRewardedAdLoadListener {
            override fun onError(code: Int, message: String?) {
                XMediatorLogger.warning(Category.pangle) { "Rewarded: onError ($code) $message" }
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(code, message))
            }

            override fun onAdLoaded(ad: PAGRewardedAd) {
                XMediatorLogger.info(Category.pangle) { "Rewarded: onAdLoaded" }
                // The ad is kept before onLoaded fires, so isReady is already true inside that
                // callback.
                rewardedAd = ad
                loadListener?.onLoaded()
            }
        })
    }

    // A Pangle ad shows once
    override fun onShowed(activity: Activity) {
        val ad = rewardedAd ?: return run {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = "no ad loaded"))
        }
        rewardedAd = null
        ad.setAdInteractionListener(rewardedInteractionListener(this))
        ad.show(activity)
    }

    override fun onDestroy() {
        rewardedAd = null
    }
}
