// Plain stand-in of the Chartboost Mediation (Helium) SDK (com.chartboost.heliumsdk.*) for building and testing XMediator, not the real SDK.
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.domain.ChartboostMediationError;

public class ChartboostMediationAdShowResult {
    private final ChartboostMediationError error;

    ChartboostMediationAdShowResult(ChartboostMediationError error) {
        this.error = error;
    }

    // null when the ad is on screen
    public ChartboostMediationError getError() {
        return error;
    }
}
