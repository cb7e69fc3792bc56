// Plain stand-in of the Chartboost SDK (com.chartboost.sdk.*) for building and testing XMediator, not the real SDK.
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.DismissibleAdCallback;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

/**
 * What Interstitial and Rewarded share. cache() fetches an ad for the location; show() puts the cached ad on screen
 * on the next main-looper turn, where it stays for DISPLAY_MILLIS, ends and is dismissed. While it is on screen a
 * test can click it: FullscreenAd.getShowing().click().
 */
public abstract class FullscreenAd {
    public static final long DISPLAY_MILLIS = 1000;

    private static FullscreenAd showing;

    private final String location;
    private final DismissibleAdCallback callback;
    private final Mediation mediation;
    private String cachedAdID;
    private String shownAdID;

    FullscreenAd(String location, DismissibleAdCallback callback, Mediation mediation) {
        this.location = location;
        this.callback = callback;
        this.mediation = mediation;
    }

    public void cache() {
        AdServer.fetch(location, (adID, error) -> {
            cachedAdID = adID;
            callback.onAdLoaded(new CacheEvent(adID), error);
        });
    }

    public boolean isCached() {
        return cachedAdID != null;
    }

    public void clearCache() {
        cachedAdID = null;
    }

    public void show() {
        String adID = cachedAdID;
        cachedAdID = null;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            ShowEvent event = new ShowEvent(adID);
            callback.onAdRequestedToShow(event);
            if (!Chartboost.isSdkStarted()) {
                callback.onAdShown(event, new ShowError(ShowError.Code.SESSION_NOT_STARTED));
            } else if (adID == null) {
                callback.onAdShown(event, new ShowError(ShowError.Code.NO_CACHED_AD));
            } else {
                showing = this;
                shownAdID = adID;
                callback.onAdShown(event, null);
                callback.onImpressionRecorded(new ImpressionEvent(adID));
                // Unlike a real Chartboost ad, which stays until the user closes it, this one ends
                // and dismisses itself after DISPLAY_MILLIS.
                handler.postDelayed(() -> {
                    onCompleted(adID);
                    if (showing == this) {
                        showing = null;
                    }
                    shownAdID = null;
                    callback.onAdDismiss(new DismissEvent(adID));
                }, DISPLAY_MILLIS);
            }
        });
    }

    // The ad played to its end (Rewarded grants the reward here)
    void onCompleted(String adID) {
    }

    // The fullscreen ad on screen now, or null
    public static FullscreenAd getShowing() {
        return showing;
    }

    // The user taps the ad while it is on screen
    public void click() {
        if (showing == this && shownAdID != null) {
            callback.onAdClicked(new ClickEvent(shownAdID), null);
        }
    }
}
