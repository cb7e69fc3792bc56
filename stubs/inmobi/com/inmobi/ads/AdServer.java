// Plain stand-in of the InMobi SDK (com.inmobi.*) for building and testing XMediator, not the real SDK.
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;
import com.inmobi.sdk.InMobiSdk;

// Serves an ad of a placement on the next main-looper turn (the rules are in InMobiSdk's header)
final class AdServer {
    interface Callback {
        // exactly one of them is non-null
        void onResult(AdMetaInfo adMetaInfo, InMobiAdRequestStatus status);
    }

    private static int adCount;

    private AdServer() {
    }

    // Rewarded placements unlock rewards at the end of their ads; the others are interstitials
    static boolean isRewarded(long placementId) {
        return String.valueOf(placementId).startsWith("7");
    }

    static void fetch(long placementId, Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!InMobiSdk.isSDKInitialized()) {
                callback.onResult(null, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.SDK_NOT_INITIALIZED, "InMobi SDK is not initialized"));
            } else if (placementId <= 0) {
                callback.onResult(null, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "Invalid placement id: " + placementId));
            } else if (String.valueOf(placementId).startsWith("404")) {
                callback.onResult(null, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL, "No ad available for placement " + placementId));
            } else {
                callback.onResult(new AdMetaInfo(placementId + "-" + (++adCount)), null);
            }
        });
    }
}
