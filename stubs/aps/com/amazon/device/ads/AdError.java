// Plain stand-in of the Amazon Publisher Services SDK (com.amazon.device.ads.*) for building and testing XMediator, not the real SDK.
package com.amazon.device.ads;

public class AdError {
    public enum ErrorCode {
        NO_FILL,
        INTERNAL_ERROR,
        REQUEST_ERROR
    }

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
