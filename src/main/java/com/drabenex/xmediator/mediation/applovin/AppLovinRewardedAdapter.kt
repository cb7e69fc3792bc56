/*
 * Adapts AppLovin rewarded ads to RewardedAdapter. Each onLoad builds a fresh
 * AppLovinIncentivizedInterstitial for the zone and preloads it. onShowed plays it with reward,
 * display and click listeners that forward to the base class's listeners. Readiness comes from
 * AppLovin itself, not from a kept ad.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.utils.appLovin

class AppLovinRewardedAdapter(
    private val appLovinSdk: AppLovinSdk,
    private val loadParams: AppLovinLoadParams
) : RewardedAdapter() {

    /**
     * Replaced on every onLoad and dropped on destroy; the previous instance is discarded.
     */
    private var incentivizedInterstitial: AppLovinIncentivizedInterstitial? = null

    override val isReady: Boolean
        get() = incentivizedInterstitial?.isAdReadyToDisplay ?: false

    override fun onLoad() {
        incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(loadParams.zoneId, appLovinSdk).apply {
            preload(appLovinLoadListener)
        }
    }

    override fun onShowed(activity: Activity) {
        val rewardedAd = incentivizedInterstitial
        // A missing instance and one that AppLovin does not report as ready both end in
        // ShowFailed. So showing before the preload finishes fails instead of waiting.
        if (rewardedAd == null || !rewardedAd.isAdReadyToDisplay) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = "No ad loaded"))
            return
        }
        // The null fills the video playback listener slot, so no playback events are handled.
        rewardedAd.show(activity, appLovinRewardListener, null, appLovinDisplayListener, appLovinClickListener)
    }

    override fun onDestroy() {
        incentivizedInterstitial = null
    }

    private val appLovinLoadListener = object : AppLovinAdLoadListener {
        override fun adReceived(ad: AppLovinAd) {
            // The ad is not stored here; the interstitial instance keeps it.
            loadListener?.onLoaded(ad.adIdNumber.toString())
        }

        override fun failedToReceiveAd(errorCode: Int) {
            XMediatorLogger.warning(Category.appLovin) { "Rewarded failed to load: $errorCode" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode))
        }
    }

    private val appLovinRewardListener = object : AppLovinAdRewardListener {
        // The reward is granted only when AppLovin verifies it; the response map is ignored.
        override fun userRewardVerified(ad: AppLovinAd, response: Map<String, String>) {
            rewardListener?.onEarnReward()
        }
    }

    private val appLovinDisplayListener = object : AppLovinAdDisplayListener {
        override fun adDisplayed(ad: AppLovinAd) {
            showListener?.onShowed()
        }

        override fun adHidden(ad: AppLovinAd) {
            showListener?.onDismissed()
        }
    }

    private val appLovinClickListener = AppLovinAdClickListener { _ ->
        showListener?.onClicked()
    }
}
