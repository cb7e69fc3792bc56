// Plain stand-in of the Amazon Publisher Services SDK (com.amazon.device.ads.*) for building and testing XMediator, not the real SDK.
package com.amazon.device.ads;

import org.json.JSONObject;

// The size of an ad slot and its slot UUID (the bid slot)
public class DTBAdSize {
    private final int width;
    private final int height;
    private final String slotUUID;
    private final boolean video;
    private JSONObject pubSettings;

    public DTBAdSize(int width, int height, String slotUUID) {
        this(width, height, slotUUID, false);
    }

    private DTBAdSize(int width, int height, String slotUUID, boolean video) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
        this.video = video;
    }

    public void setPubSettings(JSONObject pubSettings) {
        this.pubSettings = pubSettings;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    String getSlotUUID() {
        return slotUUID;
    }

    boolean isVideo() {
        return video;
    }

    // A full-screen display slot
    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(320, 480, slotUUID, false);
        }
    }

    // A video slot of the player's size
    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int playerWidth, int playerHeight, String slotUUID) {
            super(playerWidth, playerHeight, slotUUID, true);
        }
    }
}
