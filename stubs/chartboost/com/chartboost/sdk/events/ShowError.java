// Plain stand-in of the Chartboost SDK (com.chartboost.sdk.*) for building and testing XMediator, not the real SDK.
package com.chartboost.sdk.events;

public class ShowError {
    /**
     * The real SDK's ShowError.Code has more codes, INTERNAL among them.
     */
    public enum Code {
        SESSION_NOT_STARTED,
        NO_CACHED_AD
    }

    private final Code code;

    public ShowError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ShowError(code=" + code + ")";
    }
}
