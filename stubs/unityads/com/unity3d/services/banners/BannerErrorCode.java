/*
 * A plain stand-in of the Unity Ads SDK (com.unity3d.services.banners.BannerErrorCode) for building and testing
 * XMediator, not the real SDK. The adapter reports the ordinal as the error code.
 */
package com.unity3d.services.banners;

public enum BannerErrorCode {
    UNKNOWN,
    NATIVE_ERROR,
    WEBVIEW_ERROR,
    NO_FILL
}
