/*
 * A plain stand-in of the Unity Ads SDK (com.unity3d.services.banners.BannerErrorInfo) for building and testing
 * XMediator, not the real SDK.
 */
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public final String errorMessage;
    public final BannerErrorCode errorCode;

    public BannerErrorInfo(String errorMessage, BannerErrorCode errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }
}
