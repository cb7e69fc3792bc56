// Plain stand-in of the Fyber Marketplace SDK (com.fyber.inneractive.sdk.external.*) for building and testing XMediator, not the real SDK.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

/**
 * One ad placement: requestAd() fetches an ad for the request's spot id (see InneractiveAdManager for the rules) and
 * keeps it until its unit controller shows it or the spot is destroyed.
 */
public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    private static int adCount;

    private RequestListener requestListener;
    private InneractiveUnitController unitController;
    private String adId;
    private boolean rewarded;
    private boolean destroyed;

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveUnitController unitController) {
        this.unitController = unitController;
        unitController.adSpot = this;
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void requestAd(InneractiveAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            String spotId = request.getSpotId();
            InneractiveErrorCode error = null;
            if (!InneractiveAdManager.wasInitialized()) {
                error = InneractiveErrorCode.SDK_NOT_INITIALIZED;
            } else if (spotId == null || spotId.isEmpty()) {
                error = InneractiveErrorCode.INVALID_INPUT;
            } else if (spotId.startsWith("nofill")) {
                error = InneractiveErrorCode.NO_FILL;
            }
            if (error != null) {
                adId = null;
                if (requestListener != null) {
                    requestListener.onInneractiveFailedAdRequest(this, error);
                }
            } else {
                adId = spotId + "-" + (++adCount);
                rewarded = spotId.contains("rewarded");
                if (requestListener != null) {
                    requestListener.onInneractiveSuccessfulAdRequest(this);
                }
            }
        });
    }

    public boolean isReady() {
        return adId != null;
    }

    // The unit controller takes the ad to show it: it is no longer ready
    String takeAd() {
        String ad = adId;
        adId = null;
        return ad;
    }

    // Whether the spot serves rewarded video (only those reward the user)
    boolean isRewarded() {
        return rewarded;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        adId = null;
        if (unitController != null) {
            unitController.onSpotDestroyed();
        }
        requestListener = null;
    }
}
