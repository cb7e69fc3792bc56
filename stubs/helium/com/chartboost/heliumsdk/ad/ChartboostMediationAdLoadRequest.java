// Plain stand-in of the Chartboost Mediation (Helium) SDK (com.chartboost.heliumsdk.*) for building and testing XMediator, not the real SDK.
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.domain.Keywords;

public class ChartboostMediationAdLoadRequest {
    private final String placementName;
    private final Keywords keywords;

    public ChartboostMediationAdLoadRequest(String placementName, Keywords keywords) {
        this.placementName = placementName;
        this.keywords = keywords;
    }

    String getPlacementName() {
        return placementName;
    }
}
