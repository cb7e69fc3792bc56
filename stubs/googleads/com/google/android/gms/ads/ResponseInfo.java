// Plain stand-in of the Google Mobile Ads SDK (com.google.android.gms.ads) for building and testing XMediator, not the real SDK.
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.AdServerResponse;

/**
 * What the ad server answered to a load. zza (the load) leads to the answer and its price: see AdServerResponse.
 */
public final class ResponseInfo {

    private final AdServerResponse.Load zza;
    private final String responseId;

    public ResponseInfo(AdServerResponse response) {
        this.zza = new AdServerResponse.Load(response);
        this.responseId = response.getResponseId();
    }

    @Override
    public String toString() {
        return "{\n  \"Response ID\": \"" + responseId + "\",\n  \"Mediation Adapter Class Name\": \"\",\n  \"Adapter Responses\": []\n}";
    }
}
