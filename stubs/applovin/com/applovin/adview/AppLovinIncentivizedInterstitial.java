// Plain stand-in of the AppLovin SDK (com.applovin.*) for building and testing XMediator, not the real SDK.
package com.applovin.adview;

import android.content.Context;
import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

// A rewarded ad of one zone: preload() fetches an ad, show() plays it once
public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private final AppLovinSdk sdk;
    private AppLovinAdImpl preloadedAd;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(AppLovinAdLoadListener listener) {
        sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                preloadedAd = (AppLovinAdImpl) ad;
                listener.adReceived(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return preloadedAd != null;
    }

    /**
     * The context is ignored in this stub, which plays the ad through AppLovinAdImpl on the main
     * looper, unlike the real SDK, which uses it to open its full-screen ad.
     */
    public void show(
            Context context,
            AppLovinAdRewardListener rewardListener,
            AppLovinAdVideoPlaybackListener playbackListener,
            AppLovinAdDisplayListener displayListener,
            AppLovinAdClickListener clickListener
    ) {
        AppLovinAdImpl ad = preloadedAd;
        if (ad == null) {
            return; // nothing preloaded: nothing to show
        }
        preloadedAd = null;
        ad.showFullscreen(displayListener, clickListener, playbackListener, rewardListener);
    }
}
