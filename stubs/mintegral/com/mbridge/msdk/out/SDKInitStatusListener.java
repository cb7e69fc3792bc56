/*
 * A plain stand-in of the Mintegral SDK (SDKInitStatusListener) for building and testing XMediator, not the real SDK.
 */
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String error);
}
