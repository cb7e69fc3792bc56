// Plain stand-in of the Amazon Publisher Services SDK (com.amazon.device.ads.*) for building and testing XMediator, not the real SDK.
//
// It never reaches a network. getInstance(appId, context) registers the app at once (an empty app id leaves the SDK
// not initialized). A DTBAdRequest answers on a later main-looper turn (see AdServer): an empty slot UUID fails with
// REQUEST_ERROR, a slot UUID starting with "nofill" with NO_FILL, any other slot gets a bid whose price is the number
// the slot UUID ends with (e.g. "aps-banner-2.5" bids 2.50), or one worked out from the UUID's hash when it ends with
// no number. The price point (SDKUtilities.getPricePoint, sent to the backend as "hashed_ecpm") is
// "<width>x<height>p<price in cents>", e.g. "320x50p250". A bid renders once, in a DTBAdView (banner) or a
// DTBAdInterstitial: an interstitial stays on screen for DTBAdInterstitial.DISPLAY_MILLIS, then (video: completes and)
// closes by itself; while it shows, a test clicks it with DTBAdInterstitial.getShowing().click(). A DTBAdView is
// clicked with performClick() and fires its impression once it is attached to a window.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration instance;
    private static boolean loggingEnabled;
    private static boolean testing;
    private static MRAIDPolicy mraidPolicy;

    private final String appId;
    private final Context context;

    private AdRegistration(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static AdRegistration getInstance(String appId, Context context) {
        if (appId != null && !appId.isEmpty()) {
            instance = new AdRegistration(appId, context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static void enableLogging(boolean enable) {
        loggingEnabled = enable;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }
}
