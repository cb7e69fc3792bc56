/*
 * A plain stand-in of the Pangle SDK (PAGInterstitialRequest) for building and testing XMediator, not the real SDK.
 */
package com.bytedance.sdk.openadsdk.api.interstitial;

public class PAGInterstitialRequest {
}
