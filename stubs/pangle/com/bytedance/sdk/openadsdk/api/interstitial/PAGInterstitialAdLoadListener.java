/*
 * A plain stand-in of the Pangle SDK (PAGInterstitialAdLoadListener) for building and testing XMediator, not the
 * real SDK.
 */
package com.bytedance.sdk.openadsdk.api.interstitial;

public interface PAGInterstitialAdLoadListener {
    void onError(int code, String message);

    void onAdLoaded(PAGInterstitialAd ad);
}
