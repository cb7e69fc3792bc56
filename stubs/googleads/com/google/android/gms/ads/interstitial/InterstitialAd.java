// Plain stand-in of the Google Mobile Ads SDK (com.google.android.gms.ads) for building and testing XMediator, not the real SDK.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.internal.ads.AdServer;
import com.google.android.gms.internal.ads.AdServerResponse;
import com.google.android.gms.internal.ads.FullScreenAd;

// An interstitial: loaded with load, shown once (see FullScreenAd). zzc leads to its answer and price.
public final class InterstitialAd extends FullScreenAd {

    private final AdServerResponse.InterstitialController zzc;

    private InterstitialAd(AdServerResponse response) {
        super(response);
        this.zzc = new AdServerResponse.InterstitialController(response);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        AdServer.request(adUnitId, adRequest, response -> loadCallback.onAdLoaded(new InterstitialAd(response)), loadCallback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        present(null);
    }
}
