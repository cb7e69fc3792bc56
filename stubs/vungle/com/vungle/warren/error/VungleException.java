/*
 * A plain stand-in of the Vungle SDK 6 error (com.vungle.warren.error.VungleException) for building and testing
 * XMediator, not the real SDK.
 */
package com.vungle.warren.error;

public class VungleException extends Exception {

    // The codes this stand-in reports
    public static final int NO_SERVE = 1;
    public static final int MISSING_REQUIRED_ARGUMENTS_FOR_INIT = 6;
    public static final int VUNGLE_NOT_INTIALIZED = 9;
    public static final int AD_UNABLE_TO_PLAY = 10;
    public static final int PLACEMENT_NOT_FOUND = 13;
    public static final int INVALID_SIZE = 30;
    public static final int INVALID_AD_MARKUP = 36;

    private final int exceptionCode;

    public VungleException(int code) {
        super(messageOf(code));
        this.exceptionCode = code;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

    private static String messageOf(int code) {
        switch (code) {
            case NO_SERVE:
                return "No advertisements are available for this placement";
            case MISSING_REQUIRED_ARGUMENTS_FOR_INIT:
                return "App id or context is missing";
            case VUNGLE_NOT_INTIALIZED:
                return "Vungle is not initialized";
            case AD_UNABLE_TO_PLAY:
                return "No ad is loaded for this placement and markup";
            case PLACEMENT_NOT_FOUND:
                return "Placement is not valid";
            case INVALID_SIZE:
                return "Invalid ad size";
            case INVALID_AD_MARKUP:
                return "Ad markup is not valid";
            default:
                return "Unknown error " + code;
        }
    }
}
