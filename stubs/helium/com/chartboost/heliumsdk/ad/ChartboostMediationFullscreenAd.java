// Plain stand-in of the Chartboost Mediation (Helium) SDK (com.chartboost.heliumsdk.*) for building and testing XMediator, not the real SDK.
package com.chartboost.heliumsdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.chartboost.heliumsdk.domain.ChartboostMediationError;
import java.util.Locale;
import java.util.Map;

/**
 * A loaded interstitial or rewarded ad. It shows once, on the next main-looper turn, and stays on screen for
 * DISPLAY_MILLIS, then closes (a placement whose name contains "rewarded" grants the reward first). An ad shown
 * before or invalidated fails to show. While it is on screen a test can click it:
 * ChartboostMediationFullscreenAd.getShowing().click().
 */
public class ChartboostMediationFullscreenAd {
    public static final long DISPLAY_MILLIS = 1000;

    private static ChartboostMediationFullscreenAd showing;

    private final String placementName;
    private final Map<String, String> winningBidInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ChartboostMediationFullscreenAdListener listener;
    private boolean used;

    ChartboostMediationFullscreenAd(String placementName, Map<String, String> winningBidInfo, ChartboostMediationFullscreenAdListener listener) {
        this.placementName = placementName;
        this.winningBidInfo = winningBidInfo;
        this.listener = listener;
    }

    public ChartboostMediationFullscreenAdListener getListener() {
        return listener;
    }

    public void setListener(ChartboostMediationFullscreenAdListener listener) {
        this.listener = listener;
    }

    public Map<String, String> getWinningBidInfo() {
        return winningBidInfo;
    }

    public void showFullscreenAdFromJava(Context context, ChartboostMediationFullscreenAdShowListener showListener) {
        handler.post(() -> {
            if (used) {
                showListener.onAdShown(new ChartboostMediationAdShowResult(ChartboostMediationError.CM_SHOW_FAILURE_AD_NOT_READY));
                return;
            }
            used = true;
            showing = this;
            showListener.onAdShown(new ChartboostMediationAdShowResult(null));
            if (listener != null) {
                listener.onAdImpressionRecorded(this);
            }
            handler.postDelayed(() -> {
                if (showing == this) {
                    showing = null;
                }
                if (listener != null) {
                    if (placementName.toLowerCase(Locale.US).contains("rewarded")) {
                        listener.onAdRewarded(this);
                    }
                    listener.onAdClosed(this, null);
                }
            }, DISPLAY_MILLIS);
        });
    }

    // Drops the ad: it can no longer be shown
    public void invalidate() {
        used = true;
    }

    // The fullscreen ad on screen now, or null
    public static ChartboostMediationFullscreenAd getShowing() {
        return showing;
    }

    // The user taps the ad while it is on screen
    public void click() {
        if (showing == this && listener != null) {
            listener.onAdClicked(this);
        }
    }
}
