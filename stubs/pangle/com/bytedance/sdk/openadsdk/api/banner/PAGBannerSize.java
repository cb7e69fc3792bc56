/*
 * A plain stand-in of the Pangle SDK (PAGBannerSize) for building and testing XMediator, not the real SDK.
 */
package com.bytedance.sdk.openadsdk.api.banner;

public class PAGBannerSize {

    private final int width;
    private final int height;

    /** Width and height in dp. */
    public PAGBannerSize(int width, int height) {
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
