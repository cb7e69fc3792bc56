// Plain stand-in of the Fyber Marketplace SDK (com.fyber.inneractive.sdk.external.*) for building and testing XMediator, not the real SDK.
//
// It never reaches a network. Every callback is called on a later turn of the main looper. initialize() fails with
// INVALID_APP_ID for an empty app id. A spot's requestAd() fails with SDK_NOT_INITIALIZED before initialize()
// succeeded, with INVALID_INPUT for an empty spot id and with NO_FILL for a spot id starting with "nofill"; any other
// spot id fills. A spot id containing "rewarded" is a rewarded spot (set up so on Fyber's side). A fullscreen ad stays
// on screen for InneractiveFullscreenUnitController.DISPLAY_MILLIS, then ends (onAdRewarded to a rewarded listener, for
// a rewarded spot only) and is dismissed by itself; while it shows, a test clicks it with
// InneractiveFullscreenUnitController.getShowing().click(). A banner reports its impression once the view it was bound
// to is attached to a window, and a click on performClick() of that view.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InneractiveAdManager {
    private static boolean initialized;
    private static Boolean gdprConsent;
    private static String usPrivacyString;

    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty()) {
                listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.INVALID_APP_ID);
            } else {
                initialized = true;
                listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY);
            }
        });
    }

    static boolean wasInitialized() {
        return initialized;
    }

    /**
     * Stored only; no request here reads the consent values, while the real SDK applies them to
     * its ad requests.
     */
    public static void setGdprConsent(boolean wasConsentGiven) {
        gdprConsent = wasConsentGiven;
    }

    public static void clearGdprConsentData() {
        gdprConsent = null;
    }

    public static void setUSPrivacyString(String privacyString) {
        usPrivacyString = privacyString;
    }

    public static void clearUSPrivacyString() {
        usPrivacyString = null;
    }
}
