/*
 * A plain stand-in of the Vungle SDK 6 banner config (com.vungle.warren.BannerAdConfig) for building and testing
 * XMediator, not the real SDK.
 */
package com.vungle.warren;

public class BannerAdConfig {

    private AdConfig.AdSize adSize;

    public AdConfig.AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdConfig.AdSize adSize) {
        this.adSize = adSize;
    }
}
