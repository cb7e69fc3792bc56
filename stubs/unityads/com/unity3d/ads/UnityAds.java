/*
 * A plain stand-in of the Unity Ads SDK (com.unity3d.ads.UnityAds) for building and testing XMediator,
 * not the real SDK. It never reaches a network: it answers on later turns of the main looper by calling the
 * listeners it is given.
 *
 * - initialize: an empty game id fails with INVALID_ARGUMENT; any other id initializes the SDK.
 * - load: fails with INITIALIZE_FAILED before initialization, INVALID_ARGUMENT for an empty placement id and
 *   NO_FILL for a placement id starting with "nofill"; any other placement gets an ad, ready for one show.
 * - show: fails with NOT_INITIALIZED, INVALID_ARGUMENT (no activity) or NOT_READY (no loaded ad); otherwise it
 *   reports the start, lets the ad play for PLAY_MILLIS of main-looper time and then reports the completion
 *   (COMPLETED), which is the close. A user's click on the ad that is showing is clickShowingAd().
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {

    public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY, INVALID_ARGUMENT, INTERNAL_ERROR }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    /** Placement ids with this prefix have no ad to fill (stand-in rule). */
    public static final String NO_FILL_PREFIX = "nofill";

    /** How long (main-looper time) a shown ad plays before it completes. */
    public static final long PLAY_MILLIS = 1000;

    private static volatile boolean initialized = false;

    // Touched only on the main looper
    private static final Set<String> loadedPlacements = new HashSet<>();
    private static String showingPlacement = null;
    private static IUnityAdsShowListener showingListener = null;

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        post(() -> {
            if (context == null || gameId == null || gameId.isEmpty()) {
                if (listener != null) {
                    listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "Invalid game id: \"" + gameId + "\"");
                }
                return;
            }
            initialized = true;
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        post(() -> {
            if (!initialized) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "UnityAds is not initialized");
            } else if (placementId == null || placementId.isEmpty()) {
                listener.onUnityAdsFailedToLoad(String.valueOf(placementId), UnityAdsLoadError.INVALID_ARGUMENT, "Placement id is empty");
            } else if (placementId.startsWith(NO_FILL_PREFIX)) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill for placement " + placementId);
            } else {
                loadedPlacements.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        post(() -> {
            if (!initialized) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_INITIALIZED, "UnityAds is not initialized");
            } else if (activity == null) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.INVALID_ARGUMENT, "Activity is null");
            } else if (!loadedPlacements.remove(placementId)) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not ready");
            } else {
                showingPlacement = placementId;
                showingListener = listener;
                listener.onUnityAdsShowStart(placementId);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (showingListener == listener) {
                        showingPlacement = null;
                        showingListener = null;
                    }
                    listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
                }, PLAY_MILLIS);
            }
        });
    }

    /**
     * A user's click on the ad that is showing (stand-in entry for tests). Returns false when no ad is showing.
     */
    public static boolean clickShowingAd() {
        String placementId = showingPlacement;
        IUnityAdsShowListener listener = showingListener;
        if (listener == null) {
            return false;
        }
        post(() -> listener.onUnityAdsShowClick(placementId));
        return true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
