/*
 * A plain stand-in of the Pangle SDK (PAGBannerAd) for building and testing XMediator, not the real SDK.
 * See com.bytedance.sdk.openadsdk.api.PAGStandIn for its rules. The banner view is a creative of the requested size
 * (dp); it reports onAdShowed once it is attached to a window, and a user's click is performClick() on it.
 */
package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.PAGStandIn;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds no real creative, unlike the Pangle SDK: loadAd answers on a later main-looper turn from
 * PAGStandIn.loadErrorCode, the banner view holds a blank View of the requested dp size,
 * getMediaExtraInfo gives a price from PAGStandIn.priceFor, and onAdShowed is posted on the first
 * window attach only.
 */
public class PAGBannerAd {

    private final String slotId;
    private final BannerView bannerView;
    private PAGBannerAdInteractionListener interactionListener;
    private boolean showed = false;
    private boolean destroyed = false;

    private PAGBannerAd(String slotId, PAGBannerSize size) {
        this.slotId = slotId;
        this.bannerView = new BannerView(PAGStandIn.getAppContext(), size);
    }

    public static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        PAGStandIn.post(() -> {
            int code = PAGStandIn.loadErrorCode(slotId);
            if (code != 0) {
                listener.onError(code, PAGStandIn.loadErrorMessage(code, slotId));
                return;
            }
            listener.onAdLoaded(new PAGBannerAd(slotId, request.getAdSize()));
        });
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public View getBannerView() {
        return bannerView;
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("price", PAGStandIn.priceFor(slotId));
        return info;
    }

    public void destroy() {
        destroyed = true;
        interactionListener = null;
        bannerView.setOnClickListener(null);
        bannerView.removeAllViews();
    }

    private final class BannerView extends FrameLayout {

        BannerView(Context context, PAGBannerSize size) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            addView(new View(context), new LayoutParams(Math.round(size.getWidth() * density), Math.round(size.getHeight() * density)));
            setOnClickListener(view -> PAGStandIn.post(() -> {
                if (interactionListener != null) {
                    interactionListener.onAdClicked();
                }
            }));
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (showed || destroyed) {
                return;
            }
            showed = true;
            PAGStandIn.post(() -> {
                if (interactionListener != null) {
                    interactionListener.onAdShowed();
                }
            });
        }
    }
}
