// Plain stand-in of the Google Mobile Ads SDK (com.google.android.gms.ads) for building and testing XMediator, not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;
import com.google.android.gms.internal.ads.AdServer;
import com.google.android.gms.internal.ads.AdServerResponse;
import com.google.android.gms.internal.ads.FullScreenAd;

/**
 * A banner: loadAd asks the ad server on a later main-looper turn and reports onAdLoaded / onAdFailedToLoad. A
 * loaded banner takes its ad size and reports one impression once it is attached to a window. performClick() is the
 * user's click: it opens the landing page (onAdOpened) and the user comes back FullScreenAd.DISPLAY_MILLIS later
 * (onAdClosed).
 */
public abstract class BaseAdView extends ViewGroup {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private ResponseInfo responseInfo;
    private boolean impressionRecorded;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // Null until an ad has loaded
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest adRequest) {
        AdServer.request(adUnitId, adRequest, this::onAnswer, error -> {
            if (!destroyed && adListener != null) adListener.onAdFailedToLoad(error);
        });
    }

    public void destroy() {
        destroyed = true;
    }

    private void onAnswer(AdServerResponse response) {
        if (destroyed) return;
        responseInfo = new ResponseInfo(response);
        impressionRecorded = false;
        requestLayout();
        if (adListener != null) adListener.onAdLoaded();
        recordImpressionWhenOnScreen();
    }

    private void recordImpressionWhenOnScreen() {
        if (responseInfo == null || impressionRecorded || destroyed || !isAttachedToWindow()) return;
        impressionRecorded = true;
        if (adListener != null) adListener.onAdImpression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpressionWhenOnScreen();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (responseInfo == null || destroyed || adListener == null) return handled;
        adListener.onAdOpened();
        AdServer.postDelayed(() -> {
            if (!destroyed && adListener != null) adListener.onAdClosed();
        }, FullScreenAd.DISPLAY_MILLIS);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null || responseInfo == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
