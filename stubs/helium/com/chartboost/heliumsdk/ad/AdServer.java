// Plain stand-in of the Chartboost Mediation (Helium) SDK (com.chartboost.heliumsdk.*) for building and testing XMediator, not the real SDK.
package com.chartboost.heliumsdk.ad;

import android.os.Handler;
import android.os.Looper;
import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.heliumsdk.domain.ChartboostMediationError;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in only (not a class of the real SDK): Chartboost Mediation's auction without a network, answering on a later
 * main-looper turn: SDK not started -> CM_LOAD_FAILURE_CHARTBOOST_MEDIATION_NOT_INITIALIZED; empty placement ->
 * CM_LOAD_FAILURE_INVALID_CHARTBOOST_MEDIATION_PLACEMENT; placement starting with "nofill" -> CM_LOAD_FAILURE_NO_FILL;
 * any other placement -> a winning bid of partner "chartboost" priced by priceOf(placement).
 */
public final class AdServer {
    interface Answer {
        // Exactly one of winningBidInfo and error is null
        void onAnswer(Map<String, String> winningBidInfo, ChartboostMediationError error);
    }

    private static final Pattern TRAILING_NUMBER = Pattern.compile("(\\d+(\\.\\d+)?)$");

    private AdServer() {
    }

    public static void loadFullscreenAd(
            ChartboostMediationAdLoadRequest request,
            ChartboostMediationFullscreenAdListener adListener,
            ChartboostMediationFullscreenAdLoadListener loadListener) {
        String placementName = request.getPlacementName();
        fetch(placementName, (winningBidInfo, error) -> loadListener.onAdLoaded(error == null
                ? new ChartboostMediationFullscreenAdLoadResult(new ChartboostMediationFullscreenAd(placementName, winningBidInfo, adListener), null)
                : new ChartboostMediationFullscreenAdLoadResult(null, error)));
    }

    static void fetch(String placementName, Answer answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!HeliumSdk.isStarted()) {
                answer.onAnswer(null, ChartboostMediationError.CM_LOAD_FAILURE_CHARTBOOST_MEDIATION_NOT_INITIALIZED);
            } else if (placementName == null || placementName.isEmpty()) {
                answer.onAnswer(null, ChartboostMediationError.CM_LOAD_FAILURE_INVALID_CHARTBOOST_MEDIATION_PLACEMENT);
            } else if (placementName.startsWith("nofill")) {
                answer.onAnswer(null, ChartboostMediationError.CM_LOAD_FAILURE_NO_FILL);
            } else {
                Map<String, String> winningBidInfo = new HashMap<>();
                winningBidInfo.put("price", String.format(Locale.US, "%.2f", priceOf(placementName)));
                winningBidInfo.put("partner_id", "chartboost");
                winningBidInfo.put("auction-id", UUID.randomUUID().toString());
                answer.onAnswer(Collections.unmodifiableMap(winningBidInfo), null);
            }
        });
    }

    // The number the placement ends with, or a price from 0.50 to 10.49 worked out from its hash
    static double priceOf(String placementName) {
        Matcher matcher = TRAILING_NUMBER.matcher(placementName);
        if (matcher.find()) {
            return Double.parseDouble(matcher.group(1));
        }
        return 0.5 + Math.floorMod(placementName.hashCode(), 1000) / 100.0;
    }
}
