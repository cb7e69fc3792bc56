// Plain stand-in of the Chartboost Mediation (Helium) SDK (com.chartboost.heliumsdk.*) for building and testing XMediator, not the real SDK.
package com.chartboost.heliumsdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;
import java.util.Collections;
import java.util.UUID;

/**
 * A banner view of one placement: load() runs an auction and caches the winning ad in the view (onAdCached on a later
 * main-looper turn). The impression is recorded once the loaded ad is in a window; a tap (performClick) reports a click.
 */
public class HeliumBannerAd extends FrameLayout {
    public enum HeliumBannerSize {
        STANDARD,
        MEDIUM,
        LEADERBOARD
    }

    private final String placementName;
    /**
     * The size is stored but never read, so nothing here follows it. The real HeliumBannerAd uses
     * it as the size of the banner it shows.
     */
    private final HeliumBannerSize size;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HeliumBannerAdListener heliumBannerAdListener;
    private boolean loaded;
    private boolean impressionRecorded;
    private boolean destroyed;

    public HeliumBannerAd(Context context, String placementName, HeliumBannerSize size, HeliumBannerAdListener listener) {
        super(context);
        this.placementName = placementName;
        this.size = size;
        this.heliumBannerAdListener = listener;
    }

    public HeliumBannerAdListener getHeliumBannerAdListener() {
        return heliumBannerAdListener;
    }

    public void setHeliumBannerAdListener(HeliumBannerAdListener listener) {
        this.heliumBannerAdListener = listener;
    }

    public void load() {
        String loadId = UUID.randomUUID().toString();
        AdServer.fetch(placementName, (winningBidInfo, error) -> {
            if (destroyed) {
                return;
            }
            loaded = error == null;
            impressionRecorded = false;
            heliumBannerAdListener.onAdCached(
                    placementName,
                    loadId,
                    error == null ? winningBidInfo : Collections.emptyMap(),
                    error == null ? null : new ChartboostMediationAdException(error));
            recordImpressionIfShown();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.post(this::recordImpressionIfShown);
    }

    private void recordImpressionIfShown() {
        if (!destroyed && loaded && !impressionRecorded && isAttachedToWindow()) {
            impressionRecorded = true;
            heliumBannerAdListener.onAdImpressionRecorded(placementName);
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!destroyed && loaded) {
            heliumBannerAdListener.onAdClicked(placementName);
            return true;
        }
        return handled;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
