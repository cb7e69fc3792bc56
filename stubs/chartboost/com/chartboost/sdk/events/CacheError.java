// Plain stand-in of the Chartboost SDK (com.chartboost.sdk.*) for building and testing XMediator, not the real SDK.
package com.chartboost.sdk.events;

public class CacheError {
    /**
     * Only three codes here; the real SDK's CacheError.Code has more.
     */
    public enum Code {
        INTERNAL,
        SESSION_NOT_STARTED,
        NO_AD_FOUND
    }

    private final Code code;

    public CacheError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "CacheError(code=" + code + ")";
    }
}
