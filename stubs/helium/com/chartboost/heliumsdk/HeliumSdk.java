// Plain stand-in of the Chartboost Mediation (Helium) SDK (com.chartboost.heliumsdk.*) for building and testing XMediator, not the real SDK.
//
// It never reaches a network. Every callback is called on a later turn of the main looper. start() fails when the app
// id or signature is empty. Ads come from the stand-in's own auction (see ad/AdServer): an empty placement fails with
// CM_LOAD_FAILURE_INVALID_CHARTBOOST_MEDIATION_PLACEMENT, a placement starting with "nofill" with
// CM_LOAD_FAILURE_NO_FILL; any other placement is filled by partner "chartboost" at a price (winningBidInfo "price")
// that is the number the placement ends with (e.g. "helium-inter-2.5" bids 2.50), or one worked out from the
// placement's hash when it ends with no number. A fullscreen ad stays on screen for
// ChartboostMediationFullscreenAd.DISPLAY_MILLIS, then closes by itself, granting a reward first when its placement
// name contains "rewarded"; while it shows, a test clicks it with ChartboostMediationFullscreenAd.getShowing().click().
// A HeliumBannerAd records its impression once it is in a window and is clicked with performClick().
package com.chartboost.heliumsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.chartboost.heliumsdk.ad.AdServer;
import com.chartboost.heliumsdk.ad.ChartboostMediationAdLoadRequest;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdListener;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadListener;
import com.chartboost.heliumsdk.domain.ChartboostMediationError;

public class HeliumSdk {
    public interface HeliumSdkListener {
        // error is null when the SDK started
        void didInitialize(Error error);
    }

    private static boolean started;
    private static boolean testMode;
    private static boolean debugMode;
    private static Boolean subjectToGDPR;
    private static Boolean userHasGivenConsent;
    private static Boolean ccpaConsent;
    private static Boolean subjectToCoppa;

    // options: the SDK's initialization options (null: the defaults; the stand-in has none)
    public static void start(Context context, String appId, String appSignature, Object options, HeliumSdkListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty() || appSignature == null || appSignature.isEmpty()) {
                ChartboostMediationError error = ChartboostMediationError.CM_INITIALIZATION_FAILURE_INVALID_CREDENTIALS;
                listener.didInitialize(new Error(error.getCode() + ": " + error.getMessage()));
            } else {
                started = true;
                listener.didInitialize(null);
            }
        });
    }

    // Stand-in only: whether start() succeeded
    public static boolean isStarted() {
        return started;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static void setSubjectToGDPR(boolean subject) {
        subjectToGDPR = subject;
    }

    public static void setUserHasGivenConsent(boolean hasGivenConsent) {
        userHasGivenConsent = hasGivenConsent;
    }

    public static void setCCPAConsent(boolean hasGivenConsent) {
        ccpaConsent = hasGivenConsent;
    }

    public static void setSubjectToCoppa(boolean subject) {
        subjectToCoppa = subject;
    }

    public static void loadFullscreenAdFromJava(
            Context context,
            ChartboostMediationAdLoadRequest request,
            ChartboostMediationFullscreenAdListener adListener,
            ChartboostMediationFullscreenAdLoadListener loadListener) {
        AdServer.loadFullscreenAd(request, adListener, loadListener);
    }
}
