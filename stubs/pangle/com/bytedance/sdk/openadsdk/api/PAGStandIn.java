/*
 * A plain stand-in of the Pangle SDK (com.bytedance.sdk.openadsdk.api) for building and testing XMediator, not the
 * real SDK. This class is not part of the real SDK: it holds the state and rules its stand-in classes share. It never
 * reaches a network; every answer comes on a later turn of the main looper through the listener it was given.
 *
 * - PAGSdk.init: an empty app id fails with ERROR_INIT (fail(code, message)); any other id initializes the SDK.
 * - PAGBannerAd / PAGInterstitialAd / PAGRewardedAd.loadAd: onError(ERROR_NOT_INITIALIZED) before initialization,
 *   onError(ERROR_INVALID_SLOT_ID) for an empty slot (placement) id, onError(ERROR_NO_FILL) for a slot id starting
 *   with "nofill"; otherwise onAdLoaded with an ad whose getMediaExtraInfo() holds its bid "price" (priceFor).
 * - show (fullscreen): reports onAdShowed, lets the ad play for PLAY_MILLIS of main-looper time, then (rewarded)
 *   onUserEarnedReward and onAdDismissed. An ad shows once; a second show does nothing. A user's click on the
 *   fullscreen ad that is showing is clickShowingAd(); on a banner it is performClick() on its getBannerView().
 * - banner: onAdShowed once its view is attached to a window.
 */
package com.bytedance.sdk.openadsdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class PAGStandIn {

    /** Stand-in error codes (init fail and load onError). */
    public static final int ERROR_INIT = 4000;
    public static final int ERROR_NOT_INITIALIZED = 10000;
    public static final int ERROR_INVALID_SLOT_ID = 40006;
    public static final int ERROR_NO_FILL = 20001;

    /** Slot ids with this prefix have no ad to fill (stand-in rule). */
    public static final String NO_FILL_PREFIX = "nofill";

    /** How long (main-looper time) a shown fullscreen ad plays before it is dismissed. */
    public static final long PLAY_MILLIS = 1000;

    private static volatile boolean initialized = false;
    private static volatile Context appContext = null;

    // Written only on the main looper
    private static volatile Runnable showingClick = null;

    private PAGStandIn() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void markInitialized(Context context) {
        Context application = context.getApplicationContext();
        appContext = application != null ? application : context;
        initialized = true;
    }

    /**
     * The bid price (USD eCPM) of an ad of this slot: the number after the slot id's last '_' when there is one
     * (e.g. "inter_slot_2.5" bids 2.5); otherwise 0.10 + (the id's hashCode mod 1000) / 100.
     */
    public static double priceFor(String slotId) {
        int underscore = slotId.lastIndexOf('_');
        if (underscore >= 0) {
            try {
                return Double.parseDouble(slotId.substring(underscore + 1));
            } catch (NumberFormatException ignored) {
                // no price in the id
            }
        }
        return 0.10 + Math.floorMod(slotId.hashCode(), 1000) / 100.0;
    }

    /** The load error code for this slot id, or 0 when it fills. */
    public static int loadErrorCode(String slotId) {
        if (!initialized) return ERROR_NOT_INITIALIZED;
        if (slotId == null || slotId.isEmpty()) return ERROR_INVALID_SLOT_ID;
        if (slotId.startsWith(NO_FILL_PREFIX)) return ERROR_NO_FILL;
        return 0;
    }

    public static String loadErrorMessage(int code, String slotId) {
        switch (code) {
            case ERROR_NOT_INITIALIZED: return "PAGSdk is not initialized";
            case ERROR_INVALID_SLOT_ID: return "Invalid slot id: \"" + slotId + "\"";
            default: return "No ad to fill for slot " + slotId;
        }
    }

    /**
     * Plays a fullscreen ad: onShow now, onEnd after PLAY_MILLIS; click runs for clickShowingAd() meanwhile.
     * Call on the main looper.
     */
    public static void play(Runnable onShow, Runnable click, Runnable onEnd) {
        showingClick = click;
        onShow.run();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (showingClick == click) {
                showingClick = null;
            }
            onEnd.run();
        }, PLAY_MILLIS);
    }

    /** A user's click on the fullscreen ad that is showing (stand-in entry for tests). False when none is showing. */
    public static boolean clickShowingAd() {
        Runnable click = showingClick;
        if (click == null) {
            return false;
        }
        post(click);
        return true;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
