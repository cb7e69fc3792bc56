// Plain stand-in of the Google Mobile Ads SDK (com.google.android.gms.ads) for building and testing XMediator, not the real SDK.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.internal.ads.AdServer;
import com.google.android.gms.internal.ads.AdServerResponse;
import com.google.android.gms.internal.ads.FullScreenAd;

// A rewarded ad: loaded with load, shown once (see FullScreenAd); the reward comes when it has played to its end,
// before it closes. zzb leads to its answer and price.
public final class RewardedAd extends FullScreenAd {

    private final AdServerResponse.RewardedController zzb;

    private RewardedAd(AdServerResponse response) {
        super(response);
        this.zzb = new AdServerResponse.RewardedController(response);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        AdServer.request(adUnitId, adRequest, response -> loadCallback.onAdLoaded(new RewardedAd(response)), loadCallback::onAdFailedToLoad);
    }

    public void show(Activity activity, OnUserEarnedRewardListener userEarnedRewardListener) {
        present(() -> userEarnedRewardListener.onUserEarnedReward(new RewardItem() {
        }));
    }
}
