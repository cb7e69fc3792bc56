// Plain stand-in of the Chartboost SDK (com.chartboost.sdk.*) for building and testing XMediator, not the real SDK.
package com.chartboost.sdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.BannerCallback;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

/**
 * A banner view of one location: cache() fetches an ad, show() renders it in the view on the next main-looper turn;
 * a tap on the view (performClick) while it shows an ad reports a click. detach() ends it.
 */
public class Banner extends FrameLayout {
    public enum BannerSize {
        STANDARD,
        MEDIUM,
        LEADERBOARD
    }

    private final String location;
    private final BannerCallback callback;
    private final Mediation mediation;
    private String cachedAdID;
    private String shownAdID;
    private boolean detached;

    public Banner(Context context, String location, BannerSize size, BannerCallback callback, Mediation mediation) {
        super(context);
        this.location = location;
        this.callback = callback;
        this.mediation = mediation;
    }

    public void cache() {
        AdServer.fetch(location, (adID, error) -> {
            if (detached) {
                return;
            }
            cachedAdID = adID;
            callback.onAdLoaded(new CacheEvent(adID), error);
        });
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (detached) {
                return;
            }
            ShowEvent event = new ShowEvent(cachedAdID);
            callback.onAdRequestedToShow(event);
            if (cachedAdID == null) {
                callback.onAdShown(event, new ShowError(ShowError.Code.NO_CACHED_AD));
                return;
            }
            shownAdID = cachedAdID;
            cachedAdID = null;
            callback.onAdShown(event, null);
            callback.onImpressionRecorded(new ImpressionEvent(shownAdID));
        });
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (shownAdID != null) {
            callback.onAdClicked(new ClickEvent(shownAdID), null);
            return true;
        }
        return handled;
    }

    public void detach() {
        detached = true;
        cachedAdID = null;
        shownAdID = null;
    }
}
