/*
 * A plain stand-in of the Mintegral SDK (RewardInfo) for building and testing XMediator, not the real SDK.
 */
package com.mbridge.msdk.out;

public class RewardInfo {

    private final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    public boolean isCompleteView() {
        return completeView;
    }
}
