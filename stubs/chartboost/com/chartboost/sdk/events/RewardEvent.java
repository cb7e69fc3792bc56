// Plain stand-in of the Chartboost SDK (com.chartboost.sdk.*) for building and testing XMediator, not the real SDK.
package com.chartboost.sdk.events;

public class RewardEvent {
    private final String adID;

    public RewardEvent(String adID) {
        this.adID = adID;
    }

    public String getAdID() {
        return adID;
    }
}
