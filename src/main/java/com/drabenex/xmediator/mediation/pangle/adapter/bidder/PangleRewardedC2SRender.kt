/*
 * Wraps a Pangle rewarded ad that was loaded before this adapter existed. onLoad reports success
 * without any request. onShowed gives the ad to the SDK one time, with the shared rewarded
 * interaction listener sending its events back through this adapter.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.rewardedInteractionListener

// Shows the rewarded ad a won client bid already loaded
internal class PangleRewardedC2SRender(ad: PAGRewardedAd) : RewardedAdapter() {

    private var rewardedAd: PAGRewardedAd? = ad

    override val isReady: Boolean
        get() = rewardedAd != null

    override fun onLoad() {
        loadListener?.onLoaded()
    }

    // A Pangle ad shows once
    override fun onShowed(activity: Activity) {
        val ad = rewardedAd ?: return run {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = "no ad loaded"))
        }
        // Clearing the field first makes isReady false and makes a repeat show fail with "no ad
        // loaded".
        rewardedAd = null
        ad.setAdInteractionListener(rewardedInteractionListener(this))
        ad.show(activity)
    }

    override fun onDestroy() {
        rewardedAd = null
    }
}
