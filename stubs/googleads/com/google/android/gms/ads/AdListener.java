// Plain stand-in of the Google Mobile Ads SDK (com.google.android.gms.ads) for building and testing XMediator, not the real SDK.
package com.google.android.gms.ads;

/**
 * The events of a banner (AdView, AdManagerAdView). onAdOpened is a click that opened the ad's landing page,
 * onAdClosed the user's return to the app.
 */
public abstract class AdListener {

    /**
     * Unlike the real AdListener, this stub has no onAdClicked().
     */
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
