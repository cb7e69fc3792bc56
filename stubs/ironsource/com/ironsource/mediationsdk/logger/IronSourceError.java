/*
 * A plain stand-in of the IronSource SDK's error (com.ironsource.mediationsdk.logger.IronSourceError) for building
 * and testing XMediator, not the real SDK.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {

    // The codes this stand-in reports
    public static final int ERROR_CODE_INVALID_KEY_VALUE = 506;
    public static final int ERROR_CODE_INIT_FAILED = 508;
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;
    public static final int ERROR_CODE_INVALID_ADM = 1055;
    public static final int ERROR_RV_LOAD_NO_FILL = 1058;
    public static final int ERROR_IS_LOAD_NO_FILL = 1158;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
