/*
 * A plain stand-in of the Mintegral SDK (MBBidRewardVideoHandler) for building and testing XMediator, not the real
 * SDK. It loads a server bid (loadFromBid) and shows it; see com.mbridge.msdk.MBStandIn for its rules.
 */
package com.mbridge.msdk.out;

import android.content.Context;

public class MBBidRewardVideoHandler {

    private final MBRewardVideoHandler handler;

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        handler = new MBRewardVideoHandler(context, placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        handler.setRewardVideoListener(listener);
    }

    public void loadFromBid(String bidToken) {
        handler.load(bidToken, true);
    }

    public boolean isBidReady() {
        return handler.isReady();
    }

    public void showFromBid(String rewardId) {
        handler.show(rewardId);
    }
}
