// Plain stand-in of the Amazon Publisher Services SDK (com.amazon.device.ads.*) for building and testing XMediator, not the real SDK.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
