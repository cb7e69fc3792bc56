// Plain stand-in of the Chartboost SDK (com.chartboost.sdk.*) for building and testing XMediator, not the real SDK.
package com.chartboost.sdk.events;

public class StartError {
    /**
     * The real SDK's StartError.Code has more codes than this one.
     */
    public enum Code {
        INVALID_CREDENTIALS
    }

    private final Code code;

    public StartError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "StartError(code=" + code + ")";
    }
}
