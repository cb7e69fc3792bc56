/*
 * A plain stand-in of the Mintegral SDK (MBRewardVideoHandler) for building and testing XMediator, not the real SDK.
 * See com.mbridge.msdk.MBStandIn for its rules; MBBidRewardVideoHandler runs the same steps for a bid. A play that
 * runs to its end closes with a completed view (the reward).
 */
package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.MBStandIn;

public class MBRewardVideoHandler {

    private final Context context;
    private final String placementId;
    private final String unitId;
    private RewardVideoListener listener;
    private volatile boolean ready = false;
    private String bidToken = null;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.context = context;
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        load(null, false);
    }

    public boolean isReady() {
        return ready;
    }

    public void show(String rewardId) {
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
                        if (listener != null) listener.onVideoAdClicked(ids);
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
                if (listener != null) listener.onVideoLoadFail(ids(), error);
                return;
            }
            ready = true;
            if (listener != null) listener.onVideoLoadSuccess(ids());
        });
    }

    private MBridgeIds ids() {
        return new MBridgeIds(placementId, unitId, bidToken);
    }
}
