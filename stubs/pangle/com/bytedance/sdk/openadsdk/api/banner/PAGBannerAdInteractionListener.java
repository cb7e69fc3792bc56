/*
 * A plain stand-in of the Pangle SDK (PAGBannerAdInteractionListener) for building and testing XMediator, not the
 * real SDK.
 */
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
