/*
 * A plain stand-in of the Vungle SDK 6 settings (com.vungle.warren.VungleSettings) for building and testing
 * XMediator, not the real SDK. The stand-in's banners never refresh, whatever the settings say.
 */
package com.vungle.warren;

public final class VungleSettings {

    private final boolean bannerRefreshDisabled;

    private VungleSettings(boolean bannerRefreshDisabled) {
        this.bannerRefreshDisabled = bannerRefreshDisabled;
    }

    public static final class Builder {
        private boolean bannerRefreshDisabled = false;

        public Builder disableBannerRefresh() {
            bannerRefreshDisabled = true;
            return this;
        }

        public VungleSettings build() {
            return new VungleSettings(bannerRefreshDisabled);
        }
    }
}
