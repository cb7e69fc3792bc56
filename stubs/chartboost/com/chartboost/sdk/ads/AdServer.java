// Plain stand-in of the Chartboost SDK (com.chartboost.sdk.*) for building and testing XMediator, not the real SDK.
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.events.CacheError;

/**
 * Serves ads without a network, answering on a later main-looper turn:
 * session not started -> SESSION_NOT_STARTED; empty location -> INTERNAL;
 * location starting with "nofill" -> NO_AD_FOUND; any other location -> a new ad id.
 */
final class AdServer {
    interface Answer {
        // Exactly one of adID and error is null
        void onAnswer(String adID, CacheError error);
    }

    private static long lastAdNumber;

    private AdServer() {
    }

    static void fetch(String location, Answer answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!Chartboost.isSdkStarted()) {
                answer.onAnswer(null, new CacheError(CacheError.Code.SESSION_NOT_STARTED));
            } else if (location == null || location.isEmpty()) {
                answer.onAnswer(null, new CacheError(CacheError.Code.INTERNAL));
            } else if (location.startsWith("nofill")) {
                answer.onAnswer(null, new CacheError(CacheError.Code.NO_AD_FOUND));
            } else {
                answer.onAnswer("cb-" + (++lastAdNumber), null);
            }
        });
    }
}
