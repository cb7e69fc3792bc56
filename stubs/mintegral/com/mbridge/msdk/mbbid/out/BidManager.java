/*
 * A plain stand-in of the Mintegral SDK (BidManager) for building and testing XMediator, not the real SDK.
 * getBuyerUid issues a bidding token (null before initialization); see com.mbridge.msdk.MBStandIn.
 */
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import com.mbridge.msdk.MBStandIn;

public final class BidManager {

    private BidManager() {
    }

    public static String getBuyerUid(Context context) {
        return MBStandIn.issueToken();
    }
}
