/*
 * A plain stand-in of the Mintegral SDK (MBBidNewInterstitialHandler) for building and testing XMediator, not the
 * real SDK. It loads a server bid (loadFromBid) and shows it; see com.mbridge.msdk.MBStandIn for its rules.
 */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBBidNewInterstitialHandler {

    private final MBNewInterstitialHandler handler;

    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        handler = new MBNewInterstitialHandler(context, placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        handler.setInterstitialVideoListener(listener);
    }

    public void loadFromBid(String bidToken) {
        handler.load(bidToken, true);
    }

    public boolean isBidReady() {
        return handler.isReady();
    }

    public void showFromBid() {
        handler.show();
    }
}
