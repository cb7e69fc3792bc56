/*
 * A plain stand-in of the Pangle SDK (PAGRewardedAdInteractionListener) for building and testing XMediator, not the
 * real SDK.
 */
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();

    void onUserEarnedReward(PAGRewardItem item);
}
