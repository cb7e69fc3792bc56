/*
 * A plain stand-in of the Pangle SDK (PAGRewardedAd) for building and testing XMediator, not the real SDK.
 * See com.bytedance.sdk.openadsdk.api.PAGStandIn for its rules (load, price, show, clickShowingAd). A play that
 * runs to its end earns the reward (1 "reward") before the dismissal.
 */
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGStandIn;

import java.util.HashMap;
import java.util.Map;

/**
 * The stub ignores the PAGRewardedRequest passed to loadAd, unlike the Pangle SDK, whose request
 * can carry a bid response that the load then uses.
 */
public class PAGRewardedAd {

    private final String slotId;
    private PAGRewardedAdInteractionListener interactionListener;
    private boolean shown = false;

    private PAGRewardedAd(String slotId) {
        this.slotId = slotId;
    }

    public static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        PAGStandIn.post(() -> {
            int code = PAGStandIn.loadErrorCode(slotId);
            if (code != 0) {
                listener.onError(code, PAGStandIn.loadErrorMessage(code, slotId));
                return;
            }
            listener.onAdLoaded(new PAGRewardedAd(slotId));
        });
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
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
                        if (interactionListener != null) {
                            interactionListener.onUserEarnedReward(new PAGRewardItem(1, "reward"));
                            interactionListener.onAdDismissed();
                        }
                    });
        });
    }
}
