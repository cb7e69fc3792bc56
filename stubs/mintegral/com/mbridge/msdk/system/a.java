/*
 * A plain stand-in of the Mintegral SDK (the SDK object MBridgeSDKFactory gives, class a) for building and
 * testing XMediator, not the real SDK. See com.mbridge.msdk.MBStandIn for its rules.
 */
package com.mbridge.msdk.system;

import android.content.Context;

import com.mbridge.msdk.MBStandIn;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class a {

    public static final String KEY_APP_ID = "appId";
    public static final String KEY_APP_KEY = "appKey";

    private volatile Integer consentStatus = null;
    private volatile Boolean doNotTrackStatus = null;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_APP_ID, appId);
        map.put(KEY_APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context, SDKInitStatusListener listener) {
        MBStandIn.post(() -> {
            String appId = config.get(KEY_APP_ID);
            String appKey = config.get(KEY_APP_KEY);
            if (context == null || appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
                listener.onInitFail("Invalid app id or app key");
                return;
            }
            MBStandIn.markInitialized(context);
            listener.onInitSuccess();
        });
    }

    /** 1: the user consents; 0: the user does not. */
    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }

    public Integer getConsentStatus() {
        return consentStatus;
    }

    public void setDoNotTrackStatus(boolean doNotTrack) {
        doNotTrackStatus = doNotTrack;
    }

    public Boolean getDoNotTrackStatus() {
        return doNotTrackStatus;
    }
}
