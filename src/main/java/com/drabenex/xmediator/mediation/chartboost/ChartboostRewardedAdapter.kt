/*
 * Rewarded counterpart of the interstitial adapter. onLoad creates a Chartboost Rewarded whose
 * callback also forwards earned rewards to rewardListener. isReady follows its cached state, and
 * onDestroy clears and drops it, so isReady reads false afterwards.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import com.chartboost.sdk.ads.Rewarded
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostLoadParams

class ChartboostRewardedAdapter(private val loadParams: ChartboostLoadParams) : RewardedAdapter() {

    private var rewarded: Rewarded? = null

    override val isReady: Boolean
        get() = rewarded?.isCached ?: false

    override fun onLoad() {
        rewarded = Rewarded(
            loadParams.adLocation,
            ChartboostFullscreenCallback(this),
            loadParams.mediation
        ).apply { cache() }
    }

    // Chartboost shows in its own activity
    override fun onShowed(activity: Activity) {
        rewarded?.show()
    }

    override fun onDestroy() {
        rewarded?.clearCache()
        rewarded = null
    }
}
