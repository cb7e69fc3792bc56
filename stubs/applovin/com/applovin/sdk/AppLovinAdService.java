// Plain stand-in of the AppLovin SDK (com.applovin.*) for building and testing XMediator, not the real SDK.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import com.applovin.impl.sdk.AppLovinAdImpl;

/**
 * Serves ads without a network, answering on a later main-looper turn:
 * SDK not initialized -> failedToReceiveAd(SDK_DISABLED); empty zone id -> INVALID_ZONE;
 * zone id starting with "nofill" -> NO_FILL (204); any other zone id -> adReceived with a new ad.
 */
public class AppLovinAdService {
    private static long lastAdIdNumber;

    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!sdk.isInitialized()) {
                listener.failedToReceiveAd(AppLovinErrorCodes.SDK_DISABLED);
            } else if (zoneId == null || zoneId.isEmpty()) {
                listener.failedToReceiveAd(AppLovinErrorCodes.INVALID_ZONE);
            } else if (zoneId.startsWith("nofill")) {
                listener.failedToReceiveAd(AppLovinErrorCodes.NO_FILL);
            } else {
                listener.adReceived(new AppLovinAdImpl(++lastAdIdNumber));
            }
        });
    }
}
