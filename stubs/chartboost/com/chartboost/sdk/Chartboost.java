// Plain stand-in of the Chartboost SDK (com.chartboost.sdk.*) for building and testing XMediator, not the real SDK.
//
// It never reaches a network. Every callback is called on a later turn of the main looper. Ads are cached by
// location (see ads/AdServer: a location starting with "nofill" gets NO_AD_FOUND). A fullscreen ad stays on screen
// for FullscreenAd.DISPLAY_MILLIS, then ends (reward for Rewarded) and is dismissed by itself; while it shows, a test
// clicks it with FullscreenAd.getShowing().click(). A Banner is clicked with performClick().
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.DataUseConsent;
import java.util.HashMap;
import java.util.Map;

public class Chartboost {
    private static boolean sdkStarted;
    private static final Map<String, DataUseConsent> dataUseConsents = new HashMap<>();

    // Starts the session: empty credentials fail with INVALID_CREDENTIALS
    public static void startWithAppId(Context context, String appId, String appSignature, StartCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty() || appSignature == null || appSignature.isEmpty()) {
                callback.onStartCompleted(new StartError(StartError.Code.INVALID_CREDENTIALS));
            } else {
                sdkStarted = true;
                callback.onStartCompleted(null);
            }
        });
    }

    public static boolean isSdkStarted() {
        return sdkStarted;
    }

    public static void addDataUseConsent(Context context, DataUseConsent dataUseConsent) {
        dataUseConsents.put(dataUseConsent.getPrivacyStandard(), dataUseConsent);
    }
}
