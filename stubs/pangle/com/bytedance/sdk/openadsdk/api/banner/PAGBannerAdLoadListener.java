/*
 * A plain stand-in of the Pangle SDK (PAGBannerAdLoadListener) for building and testing XMediator, not the real SDK.
 */
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdLoadListener {
    void onError(int code, String message);

    void onAdLoaded(PAGBannerAd ad);
}
