// Plain stand-in of the Google Mobile Ads SDK (com.google.android.gms.ads) for building and testing XMediator, not the real SDK.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;
import java.util.function.Consumer;

/**
 * What InterstitialAd and RewardedAd share: an ad shows once. On a later main-looper turn it reports the show and
 * the impression, plays for DISPLAY_MILLIS of main-looper time, then ends (a rewarded ad earns its reward) and
 * closes. While it is on screen, MobileAds.clickShowingAd() is the user's click.
 */
public abstract class FullScreenAd {

    public static final long DISPLAY_MILLIS = 1000;

    private static FullScreenAd showing;

    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected FullScreenAd(AdServerResponse response) {
        this.responseInfo = new ResponseInfo(response);
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    // onPlayedToEnd runs when the ad has played to its end, before it closes
    protected final void present(Runnable onPlayedToEnd) {
        AdServer.post(() -> {
            if (shown) {
                AdError error = new AdError(FullScreenContentCallback.ERROR_CODE_AD_REUSED, "The ad has already been shown.", AdServer.DOMAIN);
                report(callback -> callback.onAdFailedToShowFullScreenContent(error));
                return;
            }
            shown = true;
            showing = this;
            report(FullScreenContentCallback::onAdShowedFullScreenContent);
            report(FullScreenContentCallback::onAdImpression);
            AdServer.postDelayed(() -> {
                if (onPlayedToEnd != null) onPlayedToEnd.run();
                showing = null;
                report(FullScreenContentCallback::onAdDismissedFullScreenContent);
            }, DISPLAY_MILLIS);
        });
    }

    public static boolean clickShowing() {
        FullScreenAd ad = showing;
        if (ad == null) return false;
        ad.report(FullScreenContentCallback::onAdClicked);
        return true;
    }

    private void report(Consumer<FullScreenContentCallback> event) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) event.accept(callback);
    }
}
