// Plain stand-in of the Google Mobile Ads SDK (com.google.android.gms.ads) for building and testing XMediator, not the real SDK.
package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * The ad server of the stand-in. It never reaches a network: it answers every request on a later turn of the main
 * looper. An empty ad unit id is refused with ERROR_CODE_INVALID_REQUEST, an ad unit id starting with "nofill" gets
 * ERROR_CODE_NO_FILL; any other ad unit gets one ad, priced by the ad unit id (see priceMillis).
 */
public final class AdServer {

    public static final String DOMAIN = "com.google.android.gms.ads";

    private AdServer() {
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    public static void request(String adUnitId, AdRequest request, Consumer<AdServerResponse> onAnswer, Consumer<LoadAdError> onError) {
        post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                onError.accept(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: the ad unit ID is empty.", DOMAIN, null, null));
                return;
            }
            if (adUnitId.startsWith("nofill")) {
                onError.accept(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", DOMAIN, null, null));
                return;
            }
            onAnswer.accept(new AdServerResponse(UUID.randomUUID().toString(), priceMillis(adUnitId)));
        });
    }

    /**
     * Price rule: the eCPM in US cents is the number the ad unit id ends with, modulo 1000
     * ("ca-app-pub-3940256099942544/1033173712" gives 712 cents, 7.12 USD); an id that does not end in a digit gets
     * its hashCode modulo 1000. Returned in thousandths of a US dollar, the unit the SDK's internals keep.
     */
    static long priceMillis(String adUnitId) {
        int end = adUnitId.length();
        int start = end;
        while (start > 0 && Character.isDigit(adUnitId.charAt(start - 1))) start--;
        long cents = start < end
                ? Long.parseLong(adUnitId.substring(Math.max(start, end - 3), end))
                : Math.floorMod(adUnitId.hashCode(), 1000);
        return cents * 10;
    }
}
