// Plain stand-in of the Google Mobile Ads SDK (com.google.android.gms.ads) for building and testing XMediator, not the real SDK.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
