// Plain stand-in of the AppLovin SDK (com.applovin.*) for building and testing XMediator, not the real SDK.
package com.applovin.impl.sdk;

import android.os.Handler;
import android.os.Looper;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import java.util.Collections;

/**
 * An ad served by the stand-in. Shown full screen, it is displayed on the next main-looper turn, plays for
 * DISPLAY_MILLIS, then ends (granting the reward of a rewarded ad) and closes. While it is on screen a test can
 * click it: AppLovinAdImpl.getShowing().click().
 */
public class AppLovinAdImpl implements AppLovinAd {
    public static final long DISPLAY_MILLIS = 1000;

    private static AppLovinAdImpl showing;

    private final long adIdNumber;
    private AppLovinAdClickListener clickListener;

    public AppLovinAdImpl(long adIdNumber) {
        this.adIdNumber = adIdNumber;
    }

    @Override
    public long getAdIdNumber() {
        return adIdNumber;
    }

    // The fullscreen ad on screen now, or null
    public static AppLovinAdImpl getShowing() {
        return showing;
    }

    // The user taps the ad while it is on screen
    public void click() {
        if (showing == this && clickListener != null) {
            clickListener.adClicked(this);
        }
    }

    public void showFullscreen(
            AppLovinAdDisplayListener displayListener,
            AppLovinAdClickListener clickListener,
            AppLovinAdVideoPlaybackListener playbackListener,
            AppLovinAdRewardListener rewardListener
    ) {
        this.clickListener = clickListener;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            showing = this;
            if (displayListener != null) {
                displayListener.adDisplayed(this);
            }
            if (playbackListener != null) {
                playbackListener.videoPlaybackBegan(this);
            }
        });
        handler.postDelayed(() -> {
            if (playbackListener != null) {
                playbackListener.videoPlaybackEnded(this, 100, true);
            }
            if (rewardListener != null) {
                rewardListener.userRewardVerified(this, Collections.emptyMap());
            }
            if (showing == this) {
                showing = null;
            }
            if (displayListener != null) {
                displayListener.adHidden(this);
            }
        }, DISPLAY_MILLIS);
    }
}
