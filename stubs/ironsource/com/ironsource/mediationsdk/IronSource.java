/*
 * A plain stand-in of the IronSource demand-only SDK (com.ironsource.mediationsdk.IronSource) for building and
 * testing XMediator, not the real SDK. It never reaches a network: it answers on later turns of the main looper by
 * calling the demand-only listener set for the ad unit (one per process, as in the real SDK), with the instance id.
 *
 * - initISDemandOnly (no listener): an empty app key leaves the SDK uninitialized; any other key initializes the
 *   ad units given, at once.
 * - getISDemandOnlyBiddingData: null before initialization; otherwise a new bidding token, remembered as issued.
 * - load: fails with ERROR_CODE_INIT_FAILED when the ad unit is not initialized, ERROR_CODE_INVALID_KEY_VALUE for an
 *   empty instance id, ERROR_CODE_INVALID_ADM for a load with adm (server bid) whose adm is not "adm:<token>" with a
 *   token this SDK issued (the backend stand-in's answer carries it) or a load without adm of a bidding instance (id
 *   starting with "bidding"), and the ad unit's no-fill error for an instance id starting with "nofill". Otherwise
 *   the instance gets an ad, ready for one show.
 * - show: fails with ERROR_CODE_NO_ADS_TO_SHOW when the instance has no ad loaded; otherwise it reports the open,
 *   lets the ad play for PLAY_MILLIS of main-looper time and then reports the reward (rewarded video) and the close.
 *   A user's click on the ad that is showing is clickShowingAd().
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    /** Instance ids with this prefix have no ad to fill (stand-in rule). */
    public static final String NO_FILL_PREFIX = "nofill";

    /** Instance ids with this prefix are bidding instances, loaded only with an adm (stand-in rule). */
    public static final String BIDDING_PREFIX = "bidding";

    /** A server-bid adm is this prefix followed by a bidding token the SDK issued. */
    public static final String ADM_PREFIX = "adm:";

    /** How long (main-looper time) a shown ad plays before it closes. */
    public static final long PLAY_MILLIS = 1000;

    private static final Set<AD_UNIT> initializedAdUnits = Collections.synchronizedSet(new HashSet<>());
    private static final Set<String> issuedTokens = Collections.synchronizedSet(new HashSet<>());
    private static final Map<String, String> metaData = new ConcurrentHashMap<>();
    private static volatile String mediationType = null;
    private static volatile Boolean consent = null;

    private static volatile ISDemandOnlyInterstitialListener interstitialListener = null;
    private static volatile ISDemandOnlyRewardedVideoListener rewardedVideoListener = null;

    // Instances with an ad loaded, ready for one show
    private static final Set<String> readyInterstitials = Collections.synchronizedSet(new HashSet<>());
    private static final Set<String> readyRewardedVideos = Collections.synchronizedSet(new HashSet<>());

    // Written only on the main looper
    private static volatile AD_UNIT showingAdUnit = null;
    private static volatile String showingInstanceId = null;

    private IronSource() {
    }

    public static void setMediationType(String type) {
        mediationType = type;
    }

    public static void setConsent(boolean hasConsent) {
        consent = hasConsent;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void initISDemandOnly(Context context, String appKey, AD_UNIT... adUnits) {
        if (context == null || appKey == null || appKey.isEmpty()) {
            return;
        }
        initializedAdUnits.addAll(Arrays.asList(adUnits));
    }

    public static String getISDemandOnlyBiddingData(Context context) {
        if (initializedAdUnits.isEmpty()) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        issuedTokens.add(token);
        return token;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewardedVideos.contains(instanceId);
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        loadInterstitial(instanceId, false, null);
    }

    public static void loadISDemandOnlyInterstitialWithAdm(Activity activity, String instanceId, String adm) {
        loadInterstitial(instanceId, true, adm);
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        loadRewardedVideo(instanceId, false, null);
    }

    public static void loadISDemandOnlyRewardedVideoWithAdm(Activity activity, String instanceId, String adm) {
        loadRewardedVideo(instanceId, true, adm);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        post(() -> {
            ISDemandOnlyInterstitialListener listener = interstitialListener;
            if (!readyInterstitials.remove(instanceId)) {
                if (listener != null) {
                    listener.onInterstitialAdShowFailed(String.valueOf(instanceId), noAdsToShow(instanceId));
                }
                return;
            }
            showingAdUnit = AD_UNIT.INTERSTITIAL;
            showingInstanceId = instanceId;
            if (listener != null) {
                listener.onInterstitialAdOpened(instanceId);
            }
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                endShowing(AD_UNIT.INTERSTITIAL, instanceId);
                ISDemandOnlyInterstitialListener current = interstitialListener;
                if (current != null) {
                    current.onInterstitialAdClosed(instanceId);
                }
            }, PLAY_MILLIS);
        });
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        post(() -> {
            ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
            if (!readyRewardedVideos.remove(instanceId)) {
                if (listener != null) {
                    listener.onRewardedVideoAdShowFailed(String.valueOf(instanceId), noAdsToShow(instanceId));
                }
                return;
            }
            showingAdUnit = AD_UNIT.REWARDED_VIDEO;
            showingInstanceId = instanceId;
            if (listener != null) {
                listener.onRewardedVideoAdOpened(instanceId);
            }
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                endShowing(AD_UNIT.REWARDED_VIDEO, instanceId);
                ISDemandOnlyRewardedVideoListener current = rewardedVideoListener;
                if (current != null) {
                    current.onRewardedVideoAdRewarded(instanceId);
                    current.onRewardedVideoAdClosed(instanceId);
                }
            }, PLAY_MILLIS);
        });
    }

    /**
     * A user's click on the ad that is showing (stand-in entry for tests). Returns false when no ad is showing.
     */
    public static boolean clickShowingAd() {
        AD_UNIT adUnit = showingAdUnit;
        String instanceId = showingInstanceId;
        if (adUnit == null || instanceId == null) {
            return false;
        }
        post(() -> {
            if (adUnit == AD_UNIT.INTERSTITIAL) {
                ISDemandOnlyInterstitialListener listener = interstitialListener;
                if (listener != null) {
                    listener.onInterstitialAdClicked(instanceId);
                }
            } else {
                ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
                if (listener != null) {
                    listener.onRewardedVideoAdClicked(instanceId);
                }
            }
        });
        return true;
    }

    private static void loadInterstitial(String instanceId, boolean withAdm, String adm) {
        post(() -> {
            IronSourceError error = loadError(AD_UNIT.INTERSTITIAL, instanceId, withAdm, adm, IronSourceError.ERROR_IS_LOAD_NO_FILL);
            if (error == null) {
                readyInterstitials.add(instanceId);
            }
            ISDemandOnlyInterstitialListener listener = interstitialListener;
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onInterstitialAdReady(instanceId);
            } else {
                listener.onInterstitialAdLoadFailed(String.valueOf(instanceId), error);
            }
        });
    }

    private static void loadRewardedVideo(String instanceId, boolean withAdm, String adm) {
        post(() -> {
            IronSourceError error = loadError(AD_UNIT.REWARDED_VIDEO, instanceId, withAdm, adm, IronSourceError.ERROR_RV_LOAD_NO_FILL);
            if (error == null) {
                readyRewardedVideos.add(instanceId);
            }
            ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onRewardedVideoAdLoadSuccess(instanceId);
            } else {
                listener.onRewardedVideoAdLoadFailed(String.valueOf(instanceId), error);
            }
        });
    }

    // The error a load ends with, or null when the instance gets an ad
    private static IronSourceError loadError(AD_UNIT adUnit, String instanceId, boolean withAdm, String adm, int noFillCode) {
        if (!initializedAdUnits.contains(adUnit)) {
            return new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, adUnit + " is not initialized");
        }
        if (instanceId == null || instanceId.isEmpty()) {
            return new IronSourceError(IronSourceError.ERROR_CODE_INVALID_KEY_VALUE, "Instance id is empty");
        }
        if (withAdm && !(adm != null && adm.startsWith(ADM_PREFIX) && issuedTokens.contains(adm.substring(ADM_PREFIX.length())))) {
            return new IronSourceError(IronSourceError.ERROR_CODE_INVALID_ADM, "Invalid adm for instance " + instanceId);
        }
        if (!withAdm && instanceId.startsWith(BIDDING_PREFIX)) {
            return new IronSourceError(IronSourceError.ERROR_CODE_INVALID_ADM, "Bidding instance " + instanceId + " needs an adm");
        }
        if (instanceId.startsWith(NO_FILL_PREFIX)) {
            return new IronSourceError(noFillCode, "No fill for instance " + instanceId);
        }
        return null;
    }

    private static IronSourceError noAdsToShow(String instanceId) {
        return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show for instance " + instanceId);
    }

    private static void endShowing(AD_UNIT adUnit, String instanceId) {
        if (showingAdUnit == adUnit && instanceId.equals(showingInstanceId)) {
            showingAdUnit = null;
            showingInstanceId = null;
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
