// Plain stand-in of the Google Mobile Ads SDK (com.google.android.gms.ads) for building and testing XMediator, not the real SDK.
//
// It never reaches a network; every listener and callback is called on a later turn of the main looper.
// - Loads (AdView / AdManagerAdView.loadAd, InterstitialAd.load, RewardedAd.load) go to the stand-in's ad server
//   (com.google.android.gms.internal.ads.AdServer): an empty ad unit id fails with ERROR_CODE_INVALID_REQUEST, any
//   other gets an ad priced by the ad unit id (the number it ends with, modulo 1000, in US cents of eCPM), which
//   XMediator's EcpmCalculator reads by reflection.
// - A fullscreen ad shows once: shown + impression, then after FullScreenAd.DISPLAY_MILLIS it ends (reward) and
//   closes. clickShowingAd() is the user's click on it. A banner is clicked with its performClick().
// - The ad inspector opens only after initialize and on a test device (RequestConfiguration's test device ids hold
//   the MD5 of ANDROID_ID); the user closes it DISPLAY_MILLIS later.
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.internal.ads.AdServer;
import com.google.android.gms.internal.ads.FullScreenAd;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class MobileAds {

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean initialized;
    private static boolean adInspectorOpen;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdServer.post(() -> {
            initialized = true;
            if (listener != null) listener.onInitializationComplete(new InitializationStatus() {
            });
        });
    }

    // The stand-in has no mediation adapters of its own to start
    public static void disableMediationAdapterInitialization(Context context) {
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        AdServer.post(() -> {
            AdInspectorError error = null;
            if (!initialized) {
                error = new AdInspectorError(AdInspectorError.ERROR_CODE_FAILED_TO_LOAD, "The Mobile Ads SDK is not initialized.", AdServer.DOMAIN);
            } else if (adInspectorOpen) {
                error = new AdInspectorError(AdInspectorError.ERROR_CODE_ALREADY_OPEN, "The ad inspector is already open.", AdServer.DOMAIN);
            } else if (!requestConfiguration.getTestDeviceIds().contains(testDeviceId(context))) {
                error = new AdInspectorError(AdInspectorError.ERROR_CODE_NOT_IN_TEST_MODE, "This device is not a test device.", AdServer.DOMAIN);
            }
            if (error != null) {
                listener.onAdInspectorClosed(error);
                return;
            }
            adInspectorOpen = true;
            AdServer.postDelayed(() -> {
                adInspectorOpen = false;
                listener.onAdInspectorClosed(null);
            }, FullScreenAd.DISPLAY_MILLIS);
        });
    }

    /** The user's click on the fullscreen ad that is showing (stand-in only). False when none shows. */
    public static boolean clickShowingAd() {
        return FullScreenAd.clickShowing();
    }

    // A device's test id: the MD5 of its ANDROID_ID, in upper-case hex
    private static String testDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((androidId == null ? "" : androidId).getBytes(StandardCharsets.UTF_8));
            return String.format(Locale.US, "%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
