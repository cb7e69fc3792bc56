/*
 * A plain stand-in of the Pangle SDK (PAGRewardedAdLoadListener) for building and testing XMediator, not the real
 * SDK.
 */
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdLoadListener {
    void onError(int code, String message);

    void onAdLoaded(PAGRewardedAd ad);
}
