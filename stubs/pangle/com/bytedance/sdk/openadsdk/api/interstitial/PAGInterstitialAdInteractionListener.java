/*
 * A plain stand-in of the Pangle SDK (PAGInterstitialAdInteractionListener) for building and testing XMediator, not
 * the real SDK.
 */
package com.bytedance.sdk.openadsdk.api.interstitial;

public interface PAGInterstitialAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
