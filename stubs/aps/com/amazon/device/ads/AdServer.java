// Plain stand-in of the Amazon Publisher Services SDK (com.amazon.device.ads.*) for building and testing XMediator, not the real SDK.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs APS's auction without a network, answering on a later main-looper turn: SDK not initialized -> INTERNAL_ERROR;
 * no size or an empty slot UUID -> REQUEST_ERROR; a slot UUID starting with "nofill" -> NO_FILL; any other slot -> a
 * bid priced by priceOf(slotUUID). Bids are kept until rendered once.
 */
final class AdServer {
    private static final String HOST = "aax-us-east.amazon-adsystem.com";
    private static final Pattern TRAILING_NUMBER = Pattern.compile("(\\d+(\\.\\d+)?)$");
    private static final Map<String, DTBAdResponse> liveBids = new HashMap<>();
    private static long lastBidNumber;

    private AdServer() {
    }

    static void bid(DTBAdSize size, DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String slotUUID = size == null ? null : size.getSlotUUID();
            if (!AdRegistration.isInitialized()) {
                callback.onFailure(new AdError(AdError.ErrorCode.INTERNAL_ERROR, "The SDK is not initialized"));
            } else if (slotUUID == null || slotUUID.isEmpty()) {
                callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "Missing slot UUID"));
            } else if (slotUUID.startsWith("nofill")) {
                callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No bid for slot " + slotUUID));
            } else {
                long cents = Math.round(priceOf(slotUUID) * 100);
                String pricePoint = size.getWidth() + "x" + size.getHeight() + "p" + cents;
                DTBAdResponse response = new DTBAdResponse("amzn-bid-" + (++lastBidNumber), HOST, size, pricePoint);
                liveBids.put(response.getBidId(), response);
                callback.onSuccess(response);
            }
        });
    }

    // The number the slot UUID ends with, or a price from 0.50 to 10.49 worked out from its hash
    static double priceOf(String slotUUID) {
        Matcher matcher = TRAILING_NUMBER.matcher(slotUUID);
        if (matcher.find()) {
            return Double.parseDouble(matcher.group(1));
        }
        return 0.5 + Math.floorMod(slotUUID.hashCode(), 1000) / 100.0;
    }

    static String bidInfo(DTBAdResponse response) {
        return "amzn_b=" + response.getBidId() + "&amzn_h=" + HOST;
    }

    // The bid a bid info names, taken out (a bid renders once), or null
    static DTBAdResponse render(String bidInfo) {
        if (bidInfo == null) {
            return null;
        }
        for (String pair : bidInfo.split("&")) {
            if (pair.startsWith("amzn_b=")) {
                return liveBids.remove(pair.substring("amzn_b=".length()));
            }
        }
        return null;
    }
}
