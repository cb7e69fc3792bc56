/*
 * Adapts Unity Ads to the mediation rewarded contract. onLoad reserves the placement id in a
 * process-wide registry, then asks UnityAds to load it, and the load listener sets the ready flag
 * and reports to the mediation load listener. onShowed posts the show call to the main thread, and
 * the show listener relays start, click, failure, reward and dismissal. onDestroy frees the
 * placement only when this instance holds it.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.PlacementsInUse
import com.drabenex.xmediator.mediation.unity.utils.unity
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

internal class UnityFullscreenAdapter(private val loadParams: UnityLoadParams) :
    RewardedAdapter() {
    /**
     * Set only by the successful load callback and never cleared here, so isReady stays true after
     * the ad has been shown.
     */
    private var isLoad = false

    companion object {
        /**
         * Shared by every instance, so a second adapter for a placement that is already held fails
         * its load without calling UnityAds.
         */
        private val placementsInUse = PlacementsInUse<UnityFullscreenAdapter>()
    }

    override val isReady: Boolean get() {
        return isLoad
    }

    override fun onLoad() {
        if (placementsInUse.isInUse(loadParams.placementId)) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "ALREADY_LOADED"))
            return
        }

        // Reserved before loading, so the placement stays held even if the load then fails, until
        // onDestroy releases it.
        placementsInUse.add(loadParams.placementId, this)
        UnityAds.load(loadParams.placementId, unityLoadListener)
    }

    override fun onShowed(activity: Activity) {
        // Runs on the main looper whatever thread calls it; this method returns before
        // UnityAds.show actually runs.
        Handler(Looper.getMainLooper()).post {
            UnityAds.show(activity, loadParams.placementId, unityShowListener)
        }
    }

    override fun onDestroy() {
        // An instance rejected in onLoad never added itself, so this check stops it from removing
        // the holder's entry.
        if (placementsInUse.isSameInstance(loadParams.placementId, this)) {
            placementsInUse.remove(loadParams.placementId)
        }
    }

    private val unityLoadListener = object : IUnityAdsLoadListener {
        override fun onUnityAdsAdLoaded(placementId: String) {
            isLoad = true
            loadListener?.onLoaded()
        }

        override fun onUnityAdsFailedToLoad(
            placementId: String,
            error: UnityAds.UnityAdsLoadError,
            message: String
        ) {
            XMediatorLogger.warning(Category.unity) { "onUnityAdsFailedToLoad: $placementId, $error, $message" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    null, error.name
                )
            )
        }
    }

    private val unityShowListener = object : IUnityAdsShowListener {
        override fun onUnityAdsShowFailure(
            placementId: String,
            error: UnityAds.UnityAdsShowError,
            message: String
        ) {
            XMediatorLogger.warning(Category.unity) { "onUnityAdsShowFailure: $placementId, $error, $message" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    null, error.name
                )
            )
        }

        override fun onUnityAdsShowStart(placementId: String) {
            showListener?.onShowed()
        }

        override fun onUnityAdsShowClick(placementId: String) {
            showListener?.onClicked()
        }

        override fun onUnityAdsShowComplete(
            placementId: String,
            state: UnityAds.UnityAdsShowCompletionState
        ) {
            // Any state other than COMPLETED, such as a skip, still dismisses the ad but grants no
            // reward.
            if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                rewardListener?.onEarnReward()
            }
            showListener?.onDismissed()
        }
    }
}
