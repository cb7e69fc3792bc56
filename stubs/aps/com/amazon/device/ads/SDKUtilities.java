// Plain stand-in of the Amazon Publisher Services SDK (com.amazon.device.ads.*) for building and testing XMediator, not the real SDK.
package com.amazon.device.ads;

public class SDKUtilities {
    // The bid's price point: "<width>x<height>p<price in cents>"
    public static String getPricePoint(DTBAdResponse response) {
        return response.getPricePoint();
    }

    // What DTBAdView / DTBAdInterstitial fetchAd need to render the bid
    public static String getBidInfo(DTBAdResponse response) {
        return AdServer.bidInfo(response);
    }
}
