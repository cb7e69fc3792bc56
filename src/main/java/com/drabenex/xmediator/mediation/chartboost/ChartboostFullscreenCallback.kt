/*
 * Maps Chartboost fullscreen events onto an adapter's listeners; each interstitial or rewarded
 * load gets its own instance. Cache results go to the load listener, carrying the ad id on success
 * and the error code's name on failure. Show results, network impressions, error-free clicks and
 * dismissals go to the show listener, and earned rewards go to the reward listener. Listeners are
 * read at each event, so ones set after this object is created still receive it.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost

/**
 * Forwards the Chartboost callbacks of an interstitial or rewarded ad to its adapter's listeners.
 */
internal class ChartboostFullscreenCallback(
    private val adapter: InterstitialAdapter
) : InterstitialCallback, RewardedCallback {

    override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
        if (error == null) {
            adapter.loadListener?.onLoaded(event.adID)
        } else {
            XMediatorLogger.warning(Category.chartboost) { "Fullscreen failed to load: $error" }
            adapter.loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(message = error.code.name))
        }
    }

    /**
     * The request to show brings no listener call; its outcome arrives in onAdShown.
     */
    override fun onAdRequestedToShow(event: ShowEvent) {
    }

    /**
     * Each show answer yields exactly one of onShowed or onFailedToShow, decided by whether
     * Chartboost passed an error.
     */
    override fun onAdShown(event: ShowEvent, error: ShowError?) {
        if (error == null) {
            adapter.showListener?.onShowed()
        } else {
            XMediatorLogger.warning(Category.chartboost) { "Fullscreen failed to show: $error" }
            adapter.showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = error.code.name))
        }
    }

    /**
     * Reported as the network's own impression, apart from onShowed.
     */
    override fun onImpressionRecorded(event: ImpressionEvent) {
        adapter.showListener?.onNetworkImpression()
    }

    /**
     * Clicks that arrive with an error are dropped.
     */
    override fun onAdClicked(event: ClickEvent, error: ClickError?) {
        if (error == null) {
            adapter.showListener?.onClicked()
        }
    }

    override fun onAdDismiss(event: DismissEvent) {
        adapter.showListener?.onDismissed()
    }

    /**
     * Only a RewardedAdapter has a reward listener; for an interstitial adapter the as? cast gives
     * null and the reward goes nowhere.
     */
    override fun onRewardEarned(event: RewardEvent) {
        (adapter as? RewardedAdapter)?.rewardListener?.onEarnReward()
    }
}
