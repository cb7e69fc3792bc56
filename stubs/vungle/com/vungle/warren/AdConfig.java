/*
 * A plain stand-in of the Vungle SDK 6 ad config (com.vungle.warren.AdConfig) for building and testing XMediator,
 * not the real SDK. Only the banner sizes (dp) are used.
 */
package com.vungle.warren;

public class AdConfig {

    public enum AdSize {
        BANNER(320, 50),
        BANNER_LEADERBOARD(728, 90),
        VUNGLE_MREC(300, 250);

        private final int width;
        private final int height;

        AdSize(int width, int height) {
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
}
