// Plain stand-in of the Fyber Marketplace SDK (com.fyber.inneractive.sdk.external.*) for building and testing XMediator, not the real SDK.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows the spot's ad full screen on the next main-looper turn, where it stays for DISPLAY_MILLIS, ends (a rewarded
 * listener is rewarded, for a rewarded spot) and is dismissed. While it is on screen a test can click it:
 * getShowing().click().
 */
public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    public static final long DISPLAY_MILLIS = 1000;

    private static InneractiveFullscreenUnitController showing;

    private InneractiveFullscreenAdEventsListener eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    public void setEventsListener(InneractiveFullscreenAdEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener rewardedListener) {
        this.rewardedListener = rewardedListener;
    }

    public void show(Activity activity) {
        InneractiveAdSpot spot = adSpot;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (spot == null || !spot.isReady()) {
                if (eventsListener != null) {
                    eventsListener.onAdEnteredErrorState(spot, new AdDisplayError("No ad ready to show"));
                }
                return;
            }
            spot.takeAd();
            showing = this;
            if (eventsListener != null) {
                eventsListener.onAdImpression(spot);
            }
            handler.postDelayed(() -> {
                if (showing == this) {
                    showing = null;
                }
                if (rewardedListener != null && spot.isRewarded()) {
                    rewardedListener.onAdRewarded(spot);
                }
                if (eventsListener != null) {
                    eventsListener.onAdDismissed(spot);
                }
            }, DISPLAY_MILLIS);
        });
    }

    // The fullscreen ad on screen now, or null
    public static InneractiveFullscreenUnitController getShowing() {
        return showing;
    }

    // The user taps the ad while it is on screen
    public void click() {
        if (showing == this && eventsListener != null) {
            eventsListener.onAdClicked(adSpot);
        }
    }
}
