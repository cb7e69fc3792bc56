/*
 * A plain stand-in of the Unity Ads SDK (IUnityAdsLoadListener) for building and testing XMediator,
 * not the real SDK.
 */
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
