// Plain stand-in of the Chartboost Mediation (Helium) SDK (com.chartboost.heliumsdk.*) for building and testing XMediator, not the real SDK.
package com.chartboost.heliumsdk.domain;

public class ChartboostMediationAdException extends Exception {
    private final ChartboostMediationError chartboostMediationError;

    public ChartboostMediationAdException(ChartboostMediationError chartboostMediationError) {
        super(chartboostMediationError.getCode() + ": " + chartboostMediationError.getMessage());
        this.chartboostMediationError = chartboostMediationError;
    }

    public ChartboostMediationError getChartboostMediationError() {
        return chartboostMediationError;
    }
}
