/*
 * A plain stand-in of the Mintegral SDK (MBridgeSDKFactory) for building and testing XMediator, not the real SDK.
 */
package com.mbridge.msdk.out;

import com.mbridge.msdk.system.a;

public final class MBridgeSDKFactory {

    private static final a sdk = new a();

    private MBridgeSDKFactory() {
    }

    public static a getMBridgeSDK() {
        return sdk;
    }
}
