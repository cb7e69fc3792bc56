/*
 * A plain stand-in of the Vungle SDK 6 banner view (com.vungle.warren.VungleBanner) for building and testing
 * XMediator, not the real SDK. Made by Banners.getBanner, it shows a creative of its size (dp) and reports the
 * creative id, the start and the view on a later main-looper turn. A user's click is performClick() on this view;
 * destroyAd() ends the ad and reports the end.
 */
package com.vungle.warren;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class VungleBanner extends RelativeLayout {

    private final String placementId;
    private PlayAdCallback callback;
    private boolean clicked = false;

    VungleBanner(Context context, String placementId, AdConfig.AdSize size, PlayAdCallback callback) {
        super(context);
        this.placementId = placementId;
        this.callback = callback;
        float density = getResources().getDisplayMetrics().density;
        addView(new View(context), new LayoutParams(Math.round(size.getWidth() * density), Math.round(size.getHeight() * density)));
        setOnClickListener(view -> {
            PlayAdCallback current = this.callback;
            if (current != null) {
                clicked = true;
                current.onAdClick(placementId);
                current.onAdLeftApplication(placementId);
            }
        });
        Vungle.post(() -> {
            PlayAdCallback current = this.callback;
            if (current != null) {
                current.onAdStart(placementId);
                current.creativeId(Vungle.creativeIdOf(placementId));
                current.onAdViewed(placementId);
            }
        });
    }

    public void destroyAd() {
        PlayAdCallback ended = callback;
        if (ended == null) {
            return;
        }
        callback = null;
        setOnClickListener(null);
        removeAllViews();
        Vungle.post(() -> {
            ended.onAdEnd(placementId, false, clicked);
            ended.onAdEnd(placementId);
        });
    }
}
