// Plain stand-in of the InMobi SDK (com.inmobi.*) for building and testing XMediator, not the real SDK.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import com.inmobi.ads.listeners.BannerAdEventListener;
import java.util.HashMap;

/**
 * A banner view of one placement. load() fetches an ad and renders it in the view; the impression is reported once
 * the loaded banner is attached to a window; a tap (performClick) on the loaded banner reports a click. Without a
 * size set (setBannerSize) the load fails with REQUEST_INVALID. destroy() ends it.
 */
public class InMobiBanner extends RelativeLayout {
    private final long placementId;
    private BannerAdEventListener listener;
    private boolean hasSize;
    private AdMetaInfo shownAd;
    private boolean impressionReported;
    private boolean destroyed;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    // In dp
    public void setBannerSize(int widthInDp, int heightInDp) {
        // Only whether both values are positive is kept. The real InMobiBanner uses them as the
        // banner's width and height.
        hasSize = widthInDp > 0 && heightInDp > 0;
    }

    // This stand-in never refreshes a banner by itself
    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void load() {
        if (!hasSize) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!destroyed && listener != null) {
                    listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "The banner has no size"));
                }
            });
            return;
        }
        AdServer.fetch(placementId, (adMetaInfo, status) -> {
            if (destroyed || listener == null) {
                return;
            }
            if (adMetaInfo != null) {
                shownAd = adMetaInfo;
                impressionReported = false;
                listener.onAdLoadSucceeded(this, adMetaInfo);
                if (isAttachedToWindow()) {
                    reportImpression();
                }
            } else {
                listener.onAdLoadFailed(this, status);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        if (shownAd == null || impressionReported) {
            return;
        }
        impressionReported = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdImpression(this);
            }
        });
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (shownAd != null && !destroyed && listener != null) {
            listener.onAdClicked(this, new HashMap<>());
            return true;
        }
        return handled;
    }

    public void destroy() {
        destroyed = true;
        shownAd = null;
        listener = null;
    }
}
