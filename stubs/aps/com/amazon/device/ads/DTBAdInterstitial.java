// Plain stand-in of the Amazon Publisher Services SDK (com.amazon.device.ads.*) for building and testing XMediator, not the real SDK.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Renders a bid full screen. fetchAd(bidInfo) loads the bid on the next main-looper turn (a bid unknown or already
 * rendered fails); show() opens it, where it stays for DISPLAY_MILLIS, then (a video completes and) it closes. While
 * it is on screen a test can click it: DTBAdInterstitial.getShowing().click().
 */
public class DTBAdInterstitial {
    public static final long DISPLAY_MILLIS = 1000;

    private static DTBAdInterstitial showing;

    private final DTBAdInterstitialListener listener;
    private final View adView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DTBAdResponse ad;

    public DTBAdInterstitial(Activity activity, DTBAdInterstitialListener listener) {
        this.listener = listener;
        this.adView = new View(activity);
    }

    public void fetchAd(String bidInfo) {
        handler.post(() -> {
            ad = AdServer.render(bidInfo);
            if (ad == null) {
                listener.onAdFailed(adView);
            } else {
                listener.onAdLoaded(adView);
            }
        });
    }

    // Does nothing without a loaded ad, as the ad shows once
    public void show() {
        DTBAdResponse shown = ad;
        ad = null;
        if (shown == null) {
            return;
        }
        handler.post(() -> {
            showing = this;
            listener.onAdOpen(adView);
            listener.onImpressionFired(adView);
            handler.postDelayed(() -> {
                if (shown.isVideo()) {
                    listener.onVideoCompleted(adView);
                }
                if (showing == this) {
                    showing = null;
                }
                listener.onAdClosed(adView);
            }, DISPLAY_MILLIS);
        });
    }

    // The interstitial on screen now, or null
    public static DTBAdInterstitial getShowing() {
        return showing;
    }

    // The user taps the ad while it is on screen
    public void click() {
        if (showing == this) {
            listener.onAdClicked(adView);
            listener.onAdLeftApplication(adView);
        }
    }
}
