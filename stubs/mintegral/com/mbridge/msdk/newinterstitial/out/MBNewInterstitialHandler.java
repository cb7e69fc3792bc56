/*
 * A plain stand-in of the Mintegral SDK (MBNewInterstitialHandler) for building and testing XMediator, not the real
 * SDK. See com.mbridge.msdk.MBStandIn for its rules; MBBidNewInterstitialHandler runs the same steps for a bid.
 */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.MBStandIn;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Never fetches or renders an ad, unlike the real SDK: each load and show answers on a later
 * main-looper turn through MBStandIn, a load succeeds or fails by MBStandIn.loadError, and a ready
 * ad shows once and always closes with RewardInfo(true).
 */
public class MBNewInterstitialHandler {

    private final Context context;
    private final String placementId;
    private final String unitId;
    private NewInterstitialListener listener;
    private volatile boolean ready = false;
    private String bidToken = null;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.context = context;
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        load(null, false);
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        MBStandIn.post(() -> {
            MBridgeIds ids = ids();
            if (!ready) {
                if (listener != null) listener.onShowFail(ids, "no ad is ready to show");
                return;
            }
            ready = false;
            MBStandIn.play(
                    () -> {
                        if (listener != null) listener.onAdShow(ids);
                    },
                    () -> {
                        if (listener != null) listener.onAdClicked(ids);
                    },
                    () -> {
                        if (listener != null) listener.onAdClose(ids, new RewardInfo(true));
                    });
        });
    }

    void load(String token, boolean fromBid) {
        MBStandIn.post(() -> {
            bidToken = token;
            String error = context == null ? "context is null" : MBStandIn.loadError(unitId, token, fromBid);
            if (error != null) {
                if (listener != null) listener.onResourceLoadFail(ids(), error);
                return;
            }
            ready = true;
            if (listener != null) listener.onResourceLoadSuccess(ids());
        });
    }

    private MBridgeIds ids() {
        return new MBridgeIds(placementId, unitId, bidToken);
    }
}
