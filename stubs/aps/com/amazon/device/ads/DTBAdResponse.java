// Plain stand-in of the Amazon Publisher Services SDK (com.amazon.device.ads.*) for building and testing XMediator, not the real SDK.
package com.amazon.device.ads;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// A bid: the targeting key-values an ad server needs to pick it, and the bid's id to render it with
public class DTBAdResponse {
    private final String bidId;
    private final String host;
    private final DTBAdSize size;
    private final String pricePoint;

    DTBAdResponse(String bidId, String host, DTBAdSize size, String pricePoint) {
        this.bidId = bidId;
        this.host = host;
        this.size = size;
        this.pricePoint = pricePoint;
    }

    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (!size.isVideo()) {
            params.put("amzn_b", Collections.singletonList(bidId));
            params.put("amzn_h", Collections.singletonList(host));
            params.put("amznslots", Collections.singletonList(pricePoint));
        }
        return params;
    }

    public Map<String, String> getDefaultVideoAdsRequestCustomParams() {
        Map<String, String> params = new LinkedHashMap<>();
        if (size.isVideo()) {
            params.put("amzn_vid", bidId);
            params.put("amzn_h", host);
            params.put("amznslots_vid", pricePoint);
        }
        return params;
    }

    // The targeting as "key:value" pairs joined by commas
    public String getMoPubKeywords() {
        StringBuilder keywords = new StringBuilder();
        Map<String, ?> params = size.isVideo() ? getDefaultVideoAdsRequestCustomParams() : getDefaultDisplayAdsRequestCustomParams();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            Object value = entry.getValue() instanceof List ? ((List<?>) entry.getValue()).get(0) : entry.getValue();
            if (keywords.length() > 0) {
                keywords.append(',');
            }
            keywords.append(entry.getKey()).append(':').append(value);
        }
        return keywords.toString();
    }

    String getBidId() {
        return bidId;
    }

    String getPricePoint() {
        return pricePoint;
    }

    boolean isVideo() {
        return size.isVideo();
    }

    @Override
    public String toString() {
        return "DTBAdResponse{bidId=" + bidId + ", slot=" + size.getSlotUUID() + ", pricePoint=" + pricePoint + "}";
    }
}
