// Plain stand-in of the InMobi SDK (com.inmobi.*) for building and testing XMediator, not the real SDK.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import java.util.HashMap;
import java.util.Map;

/**
 * A fullscreen ad of a placement (interstitial or rewarded). load() fetches an ad; show() puts it on screen on the
 * next main-looper turn, where it stays for DISPLAY_MILLIS, ends (rewards unlocked, for a rewarded placement) and is
 * dismissed. While it is on screen a test can click it: getShowing().click().
 */
public class InMobiInterstitial {
    public static final long DISPLAY_MILLIS = 1000;

    private static InMobiInterstitial showing;

    private final long placementId;
    private final InterstitialAdEventListener listener;
    private AdMetaInfo loadedAd;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        AdServer.fetch(placementId, (adMetaInfo, status) -> {
            loadedAd = adMetaInfo;
            if (adMetaInfo != null) {
                listener.onAdLoadSucceeded(this, adMetaInfo);
            } else {
                listener.onAdLoadFailed(this, status);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void show() {
        AdMetaInfo ad = loadedAd;
        loadedAd = null;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(this);
                return;
            }
            showing = this;
            listener.onAdDisplayed(this, ad);
            listener.onAdImpression(this);
            handler.postDelayed(() -> {
                if (showing == this) {
                    showing = null;
                }
                if (AdServer.isRewarded(placementId)) {
                    Map<Object, Object> rewards = new HashMap<>();
                    rewards.put("reward", 1);
                    listener.onRewardsUnlocked(this, rewards);
                }
                listener.onAdDismissed(this);
            }, DISPLAY_MILLIS);
        });
    }

    // The fullscreen ad on screen now, or null
    public static InMobiInterstitial getShowing() {
        return showing;
    }

    // The user taps the ad while it is on screen
    public void click() {
        if (showing == this) {
            listener.onAdClicked(this, new HashMap<>());
        }
    }
}
