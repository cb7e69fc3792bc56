/*
 * A plain stand-in of the Mintegral SDK (MBridgeSDKFactory) for building and testing XMediator, not the real SDK.
 */
package com.mbridge.msdk.out;

import com.mbridge.msdk.system.a_2;

public final class MBridgeSDKFactory {

    private static final a_2 sdk = new a_2();

    private MBridgeSDKFactory() {
    }

    public static a_2 getMBridgeSDK() {
        return sdk;
    }
}
