// Plain stand-in of the Chartboost Mediation (Helium) SDK (com.chartboost.heliumsdk.*) for building and testing XMediator, not the real SDK.
package com.chartboost.heliumsdk.domain;

public enum ChartboostMediationError {
    CM_INITIALIZATION_FAILURE_INVALID_CREDENTIALS("CM_107", "Invalid app id or app signature.",
            "The app id or the app signature is empty.", "Pass the app id and signature of the app."),
    CM_LOAD_FAILURE_CHARTBOOST_MEDIATION_NOT_INITIALIZED("CM_201", "Chartboost Mediation is not initialized.",
            "The load was asked before the SDK started.", "Start the SDK and wait for it before loading."),
    CM_LOAD_FAILURE_INVALID_CHARTBOOST_MEDIATION_PLACEMENT("CM_207", "Invalid placement.",
            "The placement is empty or unknown.", "Use a placement of the app."),
    CM_LOAD_FAILURE_NO_FILL("CM_203", "No fill.",
            "No partner bid for the placement.", "Try again later."),
    CM_SHOW_FAILURE_AD_NOT_READY("CM_305", "The ad is not ready to show.",
            "The ad was already shown or invalidated.", "Load a new ad.");

    private final String code;
    private final String message;
    private final String cause;
    private final String resolution;

    ChartboostMediationError(String code, String message, String cause, String resolution) {
        this.code = code;
        this.message = message;
        this.cause = cause;
        this.resolution = resolution;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getCause() {
        return cause;
    }

    public String getResolution() {
        return resolution;
    }
}
