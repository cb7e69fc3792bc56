// Plain stand-in of the Fyber Marketplace SDK (com.fyber.inneractive.sdk.external.*) for building and testing XMediator, not the real SDK.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Renders the spot's ad inside the view given to bindView(). The impression is reported once that view is attached
 * to a window; a tap on it (performClick) reports a click. Destroying the spot unbinds the ad.
 */
public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListener eventsListener;
    private ViewGroup boundView;
    private View adView;
    private boolean impressionReported;

    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            reportImpression();
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
        }
    };

    public void setEventsListener(InneractiveAdViewEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    public void bindView(ViewGroup viewGroup) {
        InneractiveAdSpot spot = adSpot;
        if (spot == null || !spot.isReady()) {
            return;
        }
        spot.takeAd();
        boundView = viewGroup;
        adView = new View(viewGroup.getContext());
        viewGroup.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewGroup.setOnClickListener(view -> {
            if (eventsListener != null) {
                eventsListener.onAdClicked(spot);
            }
        });
        viewGroup.addOnAttachStateChangeListener(attachListener);
        if (viewGroup.isAttachedToWindow()) {
            reportImpression();
        }
    }

    private void reportImpression() {
        if (impressionReported) {
            return;
        }
        impressionReported = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (boundView != null && eventsListener != null) {
                eventsListener.onAdImpression(adSpot);
            }
        });
    }

    @Override
    void onSpotDestroyed() {
        if (boundView != null) {
            boundView.removeOnAttachStateChangeListener(attachListener);
            boundView.setOnClickListener(null);
            boundView.removeView(adView);
            boundView = null;
            adView = null;
        }
    }
}
