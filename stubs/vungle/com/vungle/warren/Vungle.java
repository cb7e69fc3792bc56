/*
 * A plain stand-in of the Vungle SDK 6 (com.vungle.warren.Vungle) for building and testing XMediator, not the real
 * SDK. It never reaches a network: it answers on later turns of the main looper by calling the callbacks it is given.
 *
 * - init: an empty app id (or no context) fails with MISSING_REQUIRED_ARGUMENTS_FOR_INIT; any other id initializes.
 * - getAvailableBidTokens: null before initialization; otherwise a new bid token, remembered as issued.
 * - loadAd (and Banners.loadBanner): fails with VUNGLE_NOT_INTIALIZED before initialization, PLACEMENT_NOT_FOUND for
 *   an empty placement id, INVALID_AD_MARKUP for a markup (server bid) that is not "adm:<token>" with a token this SDK
 *   issued (the backend stand-in's answer carries it) or no markup for a header-bidding placement (id starting with
 *   "bidding"), and NO_SERVE for a placement id starting with "nofill".
 *   Otherwise the placement gets an ad for that markup (null: waterfall), ready for one play.
 * - playAd: fails with VUNGLE_NOT_INTIALIZED or AD_UNABLE_TO_PLAY (no ad loaded); otherwise it reports the creative
 *   id, the start and the view, lets the ad play for PLAY_MILLIS of main-looper time and then reports the reward
 *   (every placement rewards a completed play) and the end. A user's click on the ad that is showing is
 *   clickShowingAd() (for a banner: performClick() on the VungleBanner).
 */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class Vungle {

    public enum Consent { OPTED_IN, OPTED_OUT }

    /** Placement ids with this prefix have no ad to serve (stand-in rule). */
    public static final String NO_FILL_PREFIX = "nofill";

    /** Placement ids with this prefix are header-bidding ones, loaded only with a markup (stand-in rule). */
    public static final String BIDDING_PREFIX = "bidding";

    /** A server-bid markup is this prefix followed by a bid token the SDK issued. */
    public static final String ADM_PREFIX = "adm:";

    /** How long (main-looper time) a played ad runs before it ends. */
    public static final long PLAY_MILLIS = 1000;

    private static volatile boolean initialized = false;
    private static volatile Context appContext = null;
    private static final Set<String> issuedTokens = Collections.synchronizedSet(new HashSet<>());
    private static volatile Consent consentStatus = null;
    private static volatile String consentMessageVersion = null;
    private static volatile Consent ccpaStatus = null;
    private static volatile Boolean userCoppaStatus = null;

    // Fullscreen ads loaded (placement id and markup), ready for one play
    private static final Set<String> readyAds = Collections.synchronizedSet(new HashSet<>());

    // Written only on the main looper
    private static volatile String showingPlacementId = null;
    private static volatile PlayAdCallback showingCallback = null;
    private static volatile boolean showingClicked = false;

    private Vungle() {
    }

    public static void init(String appId, Context context, InitCallback callback, VungleSettings settings) {
        post(() -> {
            if (appId == null || appId.isEmpty() || context == null) {
                callback.onError(new VungleException(VungleException.MISSING_REQUIRED_ARGUMENTS_FOR_INIT));
                return;
            }
            Context application = context.getApplicationContext();
            appContext = application != null ? application : context;
            initialized = true;
            callback.onSuccess();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getAvailableBidTokens(Context context) {
        if (!initialized) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        issuedTokens.add(token);
        return token;
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consentStatus = status;
        Vungle.consentMessageVersion = consentMessageVersion;
    }

    public static void updateCCPAStatus(Consent status) {
        ccpaStatus = status;
    }

    public static void updateUserCoppaStatus(boolean isUserCoppa) {
        userCoppaStatus = isUserCoppa;
    }

    public static boolean canPlayAd(String placementId, String markup) {
        return readyAds.contains(adKey(placementId, markup));
    }

    public static void loadAd(String placementId, String markup, AdConfig settings, LoadAdCallback callback) {
        post(() -> {
            VungleException error = loadError(placementId, markup);
            if (error != null) {
                callback.onError(String.valueOf(placementId), error);
                return;
            }
            readyAds.add(adKey(placementId, markup));
            callback.onAdLoad(placementId);
        });
    }

    public static void playAd(String placementId, String markup, AdConfig settings, PlayAdCallback callback) {
        post(() -> {
            if (!initialized) {
                callback.onError(placementId, new VungleException(VungleException.VUNGLE_NOT_INTIALIZED));
                return;
            }
            if (!readyAds.remove(adKey(placementId, markup))) {
                callback.onError(placementId, new VungleException(VungleException.AD_UNABLE_TO_PLAY));
                return;
            }
            showingPlacementId = placementId;
            showingCallback = callback;
            showingClicked = false;
            callback.onAdStart(placementId);
            callback.creativeId(creativeIdOf(placementId));
            callback.onAdViewed(placementId);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                boolean clicked = showingCallback == callback && showingClicked;
                if (showingCallback == callback) {
                    showingPlacementId = null;
                    showingCallback = null;
                }
                callback.onAdRewarded(placementId);
                callback.onAdEnd(placementId, true, clicked);
                callback.onAdEnd(placementId);
            }, PLAY_MILLIS);
        });
    }

    /**
     * A user's click on the fullscreen ad that is showing (stand-in entry for tests). Returns false when no ad is
     * showing.
     */
    public static boolean clickShowingAd() {
        String placementId = showingPlacementId;
        PlayAdCallback callback = showingCallback;
        if (callback == null) {
            return false;
        }
        post(() -> {
            if (showingCallback == callback) {
                showingClicked = true;
            }
            callback.onAdClick(placementId);
            callback.onAdLeftApplication(placementId);
        });
        return true;
    }

    // The error a load ends with, or null when the placement gets an ad
    static VungleException loadError(String placementId, String markup) {
        if (!initialized) {
            return new VungleException(VungleException.VUNGLE_NOT_INTIALIZED);
        }
        if (placementId == null || placementId.isEmpty()) {
            return new VungleException(VungleException.PLACEMENT_NOT_FOUND);
        }
        if (markup != null && !(markup.startsWith(ADM_PREFIX) && issuedTokens.contains(markup.substring(ADM_PREFIX.length())))) {
            return new VungleException(VungleException.INVALID_AD_MARKUP);
        }
        if (markup == null && placementId.startsWith(BIDDING_PREFIX)) {
            return new VungleException(VungleException.INVALID_AD_MARKUP);
        }
        if (placementId.startsWith(NO_FILL_PREFIX)) {
            return new VungleException(VungleException.NO_SERVE);
        }
        return null;
    }

    static String adKey(String placementId, String markup) {
        return placementId + "\n" + markup;
    }

    static String creativeIdOf(String placementId) {
        return "creative-" + placementId;
    }

    static Context appContext() {
        return appContext;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
