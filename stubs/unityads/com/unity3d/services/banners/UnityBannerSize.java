/*
 * A plain stand-in of the Unity Ads SDK (com.unity3d.services.banners.UnityBannerSize) for building and testing
 * XMediator, not the real SDK. Width and height are in dp.
 */
package com.unity3d.services.banners;

public class UnityBannerSize {
    private final int width;
    private final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
