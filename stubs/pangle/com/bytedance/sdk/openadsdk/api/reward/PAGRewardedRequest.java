/*
 * A plain stand-in of the Pangle SDK (PAGRewardedRequest) for building and testing XMediator, not the real SDK.
 */
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardedRequest {
}
