/*
 * A plain stand-in of the Unity Ads SDK (IUnityAdsInitializationListener) for building and testing XMediator,
 * not the real SDK.
 */
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
