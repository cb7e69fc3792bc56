/*
 * A plain stand-in of the Unity Ads SDK (com.unity3d.services.banners.BannerView) for building and testing
 * XMediator, not the real SDK. It never reaches a network: load() answers on a later turn of the main looper.
 * It fails with BannerErrorCode.UNKNOWN before UnityAds is initialized or for an empty placement id, and with
 * NO_FILL for a placement id starting with "nofill" (UnityAds.NO_FILL_PREFIX); otherwise it shows a creative
 * of the requested size (dp) and reports the load. A user's click is performClick() on this view, reported
 * to the listener once the banner has loaded.
 */
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.unity3d.ads.UnityAds;

public class BannerView extends RelativeLayout {

    private final String placementId;
    private final UnityBannerSize size;
    private Listener listener;
    private boolean destroyed = false;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (!UnityAds.isInitialized()) {
                failToLoad(new BannerErrorInfo("UnityAds is not initialized", BannerErrorCode.UNKNOWN));
            } else if (placementId == null || placementId.isEmpty()) {
                failToLoad(new BannerErrorInfo("Placement id is empty", BannerErrorCode.UNKNOWN));
            } else if (placementId.startsWith(UnityAds.NO_FILL_PREFIX)) {
                failToLoad(new BannerErrorInfo("No fill for placement " + placementId, BannerErrorCode.NO_FILL));
            } else {
                showCreative();
                if (listener != null) {
                    listener.onBannerLoaded(this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        setOnClickListener(null);
        removeAllViews();
    }

    private void showCreative() {
        float density = getResources().getDisplayMetrics().density;
        View creative = new View(getContext());
        addView(creative, new LayoutParams(Math.round(size.getWidth() * density), Math.round(size.getHeight() * density)));
        setOnClickListener(view -> {
            if (listener != null) {
                listener.onBannerClick(this);
            }
        });
    }

    private void failToLoad(BannerErrorInfo errorInfo) {
        if (listener != null) {
            listener.onBannerFailedToLoad(this, errorInfo);
        }
    }

    /**
     * This stub's Listener has no onBannerLeftApplication, unlike the Unity Ads
     * BannerView.Listener, which has that callback with an empty default body.
     */
    public static class Listener {
        public void onBannerLoaded(BannerView bannerAdView) {
        }

        public void onBannerClick(BannerView bannerAdView) {
        }

        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
        }
    }
}
