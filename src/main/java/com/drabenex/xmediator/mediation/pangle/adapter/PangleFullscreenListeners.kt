/*
 * Builds Pangle interaction listeners that log each event under the pangle category. Each event is
 * forwarded to the given adapter's showListener, or to its rewardListener for an earned reward.
 * The adapter's listeners are read when each event arrives, so listeners assigned after a listener
 * object is built still receive events.
 */
package com.drabenex.xmediator.mediation.pangle.adapter

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangle

// Show events of a Pangle fullscreen ad, shared by the waterfall adapters and the client-bid renders
internal fun interstitialInteractionListener(adapter: InterstitialAdapter) = object : PAGInterstitialAdInteractionListener {
    override fun onAdShowed() {
        XMediatorLogger.debug(Category.pangle) { "Interstitial: onAdShowed" }
        adapter.showListener?.onShowed()
    }

    override fun onAdClicked() {
        XMediatorLogger.debug(Category.pangle) { "Interstitial: onAdClicked" }
        adapter.showListener?.onClicked()
    }

    override fun onAdDismissed() {
        XMediatorLogger.debug(Category.pangle) { "Interstitial: onAdDismissed" }
        adapter.showListener?.onDismissed()
    }
}

/**
 * Same as the interstitial listener, plus the reward event.
 */
internal fun rewardedInteractionListener(adapter: RewardedAdapter) = object : PAGRewardedAdInteractionListener {
    override fun onAdShowed() {
        XMediatorLogger.debug(Category.pangle) { "Rewarded: onAdShowed" }
        adapter.showListener?.onShowed()
    }

    override fun onAdClicked() {
        XMediatorLogger.debug(Category.pangle) { "Rewarded: onAdClicked" }
        adapter.showListener?.onClicked()
    }

    override fun onAdDismissed() {
        XMediatorLogger.debug(Category.pangle) { "Rewarded: onAdDismissed" }
        adapter.showListener?.onDismissed()
    }

    // The PAGRewardItem is not read, so each earned reward becomes one onEarnReward call.
    override fun onUserEarnedReward(item: PAGRewardItem) {
        XMediatorLogger.debug(Category.pangle) { "Rewarded: onUserEarnedReward" }
        adapter.rewardListener?.onEarnReward()
    }
}
