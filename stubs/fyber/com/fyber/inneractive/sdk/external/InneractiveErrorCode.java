// Plain stand-in of the Fyber Marketplace SDK (com.fyber.inneractive.sdk.external.*) for building and testing XMediator, not the real SDK.
package com.fyber.inneractive.sdk.external;

/**
 * The real enum has many more codes than these three.
 */
public enum InneractiveErrorCode {
    NO_FILL,
    INVALID_INPUT,
    SDK_NOT_INITIALIZED
}
