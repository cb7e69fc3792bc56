// Plain stand-in of the Amazon Publisher Services SDK (com.amazon.device.ads.*) for building and testing XMediator, not the real SDK.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Renders a bid in a banner view: fetchAd(bidInfo) loads it on the next main-looper turn (a bid unknown or already
 * rendered fails). The impression fires once the loaded ad is in a window; a tap (performClick) reports a click.
 */
public class DTBAdView extends FrameLayout {
    private final DTBAdBannerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DTBAdResponse ad;
    private boolean impressionFired;
    private boolean destroyed;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void fetchAd(String bidInfo) {
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            ad = AdServer.render(bidInfo);
            if (ad == null) {
                listener.onAdFailed(this);
                return;
            }
            listener.onAdLoaded(this);
            fireImpressionIfShown();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.post(this::fireImpressionIfShown);
    }

    private void fireImpressionIfShown() {
        if (!destroyed && ad != null && !impressionFired && isAttachedToWindow()) {
            impressionFired = true;
            listener.onImpressionFired(this);
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!destroyed && ad != null) {
            listener.onAdClicked(this);
            listener.onAdLeftApplication(this);
            return true;
        }
        return handled;
    }

    public void destroy() {
        destroyed = true;
        ad = null;
    }
}
