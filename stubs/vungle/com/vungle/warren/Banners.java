/*
 * A plain stand-in of the Vungle SDK 6 banners (com.vungle.warren.Banners) for building and testing XMediator, not
 * the real SDK. loadBanner follows Vungle.loadAd's rules (see Vungle) and also fails with INVALID_SIZE when the config
 * has no size; a loaded banner is kept for its placement id and markup with its size, for one getBanner.
 */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Banners {

    // Banners loaded (placement id and markup -> size), ready for one getBanner
    private static final Map<String, AdConfig.AdSize> readyBanners = new ConcurrentHashMap<>();

    private Banners() {
    }

    public static void loadBanner(String placementId, String markup, BannerAdConfig config, LoadAdCallback callback) {
        AdConfig.AdSize size = config == null ? null : config.getAdSize();
        Vungle.post(() -> {
            VungleException error = Vungle.loadError(placementId, markup);
            if (error == null && size == null) {
                error = new VungleException(VungleException.INVALID_SIZE);
            }
            if (error != null) {
                callback.onError(String.valueOf(placementId), error);
                return;
            }
            readyBanners.put(Vungle.adKey(placementId, markup), size);
            callback.onAdLoad(placementId);
        });
    }

    public static boolean canPlayAd(String placementId, String markup, AdConfig.AdSize size) {
        return size != null && size == readyBanners.get(Vungle.adKey(placementId, markup));
    }

    /** The loaded banner as a view that starts playing at once; null (and the callback's onError) without one. */
    public static VungleBanner getBanner(String placementId, String markup, BannerAdConfig config, PlayAdCallback callback) {
        AdConfig.AdSize size = config == null ? null : config.getAdSize();
        if (!canPlayAd(placementId, markup, size) || Vungle.appContext() == null) {
            Vungle.post(() -> callback.onError(placementId, new VungleException(VungleException.AD_UNABLE_TO_PLAY)));
            return null;
        }
        readyBanners.remove(Vungle.adKey(placementId, markup));
        return new VungleBanner(Vungle.appContext(), placementId, size, callback);
    }
}
