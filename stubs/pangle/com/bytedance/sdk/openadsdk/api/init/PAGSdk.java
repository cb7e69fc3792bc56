/*
 * A plain stand-in of the Pangle SDK (PAGSdk) for building and testing XMediator, not the real SDK.
 * See com.bytedance.sdk.openadsdk.api.PAGStandIn for its rules.
 */
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

import com.bytedance.sdk.openadsdk.api.PAGStandIn;

public final class PAGSdk {

    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }

    private PAGSdk() {
    }

    public static boolean isInitSuccess() {
        return PAGStandIn.isInitialized();
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        PAGStandIn.post(() -> {
            String appId = config.getAppId();
            if (context == null || appId == null || appId.isEmpty()) {
                callback.fail(PAGStandIn.ERROR_INIT, "Invalid app id: \"" + appId + "\"");
                return;
            }
            config.applyConsent();
            PAGStandIn.markInitialized(context);
            callback.success();
        });
    }
}
