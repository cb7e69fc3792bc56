// Plain stand-in of the Amazon Publisher Services SDK (com.amazon.device.ads.*) for building and testing XMediator, not the real SDK.
package com.amazon.device.ads;

public interface DTBAdBannerListener extends DTBAdListener {
}
