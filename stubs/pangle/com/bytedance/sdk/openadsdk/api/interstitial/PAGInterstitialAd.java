/*
 * A plain stand-in of the Pangle SDK (PAGInterstitialAd) for building and testing XMediator, not the real SDK.
 * See com.bytedance.sdk.openadsdk.api.PAGStandIn for its rules (load, price, show, clickShowingAd).
 */
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGStandIn;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows no creative, unlike the Pangle SDK: loadAd answers on a later main-looper turn from
 * PAGStandIn.loadErrorCode, and show plays through PAGStandIn.play, while a second show or a null
 * activity does nothing.
 */
public class PAGInterstitialAd {

    private final String slotId;
    private PAGInterstitialAdInteractionListener interactionListener;
    private boolean shown = false;

    private PAGInterstitialAd(String slotId) {
        this.slotId = slotId;
    }

    public static void loadAd(String slotId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        PAGStandIn.post(() -> {
            int code = PAGStandIn.loadErrorCode(slotId);
            if (code != 0) {
                listener.onError(code, PAGStandIn.loadErrorMessage(code, slotId));
                return;
            }
            listener.onAdLoaded(new PAGInterstitialAd(slotId));
        });
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("price", PAGStandIn.priceFor(slotId));
        return info;
    }

    public void show(Activity activity) {
        PAGStandIn.post(() -> {
            if (shown || activity == null) {
                return;
            }
            shown = true;
            PAGStandIn.play(
                    () -> {
                        if (interactionListener != null) interactionListener.onAdShowed();
                    },
                    () -> {
                        if (interactionListener != null) interactionListener.onAdClicked();
                    },
                    () -> {
                        if (interactionListener != null) interactionListener.onAdDismissed();
                    });
        });
    }
}
