// Plain stand-in of the Google Mobile Ads SDK (com.google.android.gms.ads) for building and testing XMediator, not the real SDK.
package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.Map;

/**
 * What a load sends to the ad server: the request agent, custom targeting and the networks' extras (consent).
 * Built by AdManagerAdRequest.Builder.
 */
public class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final String requestAgent;
    private final Map<String, String> customTargeting;
    private final Map<Class<?>, Bundle> networkExtras;

    protected AdRequest(String requestAgent, Map<String, String> customTargeting, Map<Class<?>, Bundle> networkExtras) {
        this.requestAgent = requestAgent;
        this.customTargeting = customTargeting;
        this.networkExtras = networkExtras;
    }
}
