// Plain stand-in of the InMobi SDK (com.inmobi.*) for building and testing XMediator, not the real SDK.
//
// It never reaches a network. Every callback is called on a later turn of the main looper. init() fails for an empty
// account id. A load fails with SDK_NOT_INITIALIZED before init() succeeded, with REQUEST_INVALID for a placement id
// that is not positive (no placement) and with NO_FILL for a placement id whose decimal digits start with "404"; any
// other placement id fills. A placement id whose digits start with "7" is a rewarded placement. An InMobiInterstitial
// stays on screen for InMobiInterstitial.DISPLAY_MILLIS, then ends (rewards unlocked for a rewarded placement) and is
// dismissed by itself; while it shows, a test clicks it with InMobiInterstitial.getShowing().click(). An InMobiBanner
// reports its impression once it is attached to a window after loading, and a click on performClick().
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONObject;

public final class InMobiSdk {
    private static boolean initialized;
    private static JSONObject gdprConsent;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId, JSONObject consentObject, SdkInitializationListener listener) {
        gdprConsent = consentObject;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accountId == null || accountId.trim().isEmpty()) {
                listener.onInitializationComplete(new Error("Account id cannot be empty. Please provide a valid account id."));
            } else {
                initialized = true;
                listener.onInitializationComplete(null);
            }
        });
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }

    public static void updateGDPRConsent(JSONObject consentObject) {
        gdprConsent = consentObject;
    }
}
