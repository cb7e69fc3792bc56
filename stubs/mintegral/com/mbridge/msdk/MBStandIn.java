/*
 * A plain stand-in of the Mintegral SDK (com.mbridge.msdk) for building and testing XMediator, not the real SDK.
 * This class is not part of the real SDK: it holds the state and rules its stand-in classes share. It never reaches
 * a network; every answer comes on a later turn of the main looper through the listener it was given.
 *
 * - a.init (MBridgeSDKFactory.getMBridgeSDK()): an empty app id or app key fails (onInitFail); otherwise the SDK
 *   initializes (onInitSuccess).
 * - BidManager.getBuyerUid: null before initialization; otherwise a new bidding token, remembered as issued.
 * - handlers (MBNewInterstitialHandler, MBRewardVideoHandler and their Bid forms) load: fail (onResourceLoadFail /
 *   onVideoLoadFail) before initialization, for an empty unit id, for a bid (loadFromBid) whose token is not
 *   "adm:<token>" with a token this SDK issued (the backend stand-in's answer carries it), and for a unit id starting
 *   with "nofill" (no fill); otherwise the handler holds an ad, ready for one show.
 * - show: fails (onShowFail) when nothing is ready; otherwise reports onAdShow, lets the ad play for PLAY_MILLIS of
 *   main-looper time, then onAdClose with a completed view (RewardInfo.isCompleteView()). A user's click on the ad
 *   that is showing is clickShowingAd(); the token the last bid ad loaded from is lastLoadedBid() (stand-in entry).
 */
package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class MBStandIn {

    /** Unit ids with this prefix have no ad to fill (stand-in rule). */
    public static final String NO_FILL_PREFIX = "nofill";

    /** A server-bid token given to loadFromBid is this prefix followed by a bidding token the SDK issued. */
    public static final String ADM_PREFIX = "adm:";

    /** How long (main-looper time) a shown ad plays before it closes. */
    public static final long PLAY_MILLIS = 1000;

    private static volatile boolean initialized = false;
    private static volatile Context appContext = null;
    private static final Set<String> issuedTokens = Collections.synchronizedSet(new HashSet<>());

    // Written only on the main looper
    private static volatile Runnable showingClick = null;
    private static volatile String lastLoadedBid = null;

    private MBStandIn() {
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

    /** A new bidding token, or null before initialization. */
    public static String issueToken() {
        if (!initialized) {
            return null;
        }
        String token = "mbtoken-" + UUID.randomUUID();
        issuedTokens.add(token);
        return token;
    }

    /** The load error message for this unit (and bid token when fromBid), or null when it fills. */
    public static String loadError(String unitId, String bidToken, boolean fromBid) {
        if (!initialized) return "EXCEPTION_SDK_NOT_INITIALIZED: mbridge sdk is not initialized";
        if (unitId == null || unitId.isEmpty()) return "EXCEPTION_UNIT_ID_EMPTY: unitId is empty";
        if (fromBid && !isIssuedBid(bidToken)) return "EXCEPTION_BID_TOKEN_INVALID: token is not a bid this SDK issued";
        if (unitId.startsWith(NO_FILL_PREFIX)) return "EXCEPTION_RETURN_EMPTY: no ads available for unit " + unitId;
        if (fromBid) lastLoadedBid = bidToken;
        return null;
    }

    /** The token ("adm:<token>") the last ad loaded from a bid was loaded with (stand-in entry for tests). */
    public static String lastLoadedBid() {
        return lastLoadedBid;
    }

    private static boolean isIssuedBid(String bidToken) {
        return bidToken != null && bidToken.startsWith(ADM_PREFIX)
                && issuedTokens.contains(bidToken.substring(ADM_PREFIX.length()));
    }

    /**
     * Plays an ad: onShow now, onEnd after PLAY_MILLIS; click runs for clickShowingAd() meanwhile.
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

    /** A user's click on the ad that is showing (stand-in entry for tests). False when none is showing. */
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
