/*
 * Wraps one IronSource demand-only rewarded video instance, identified by loadParams.instanceId,
 * as a RewardedAdapter. onLoad registers the inner Listener with IronSourceRewardedManager under
 * that id and starts the SDK load only if registration succeeds. Listener turns the SDK's rewarded
 * callbacks into calls on the inherited load, show and reward listeners. onDestroy removes the
 * registration, so onLoad must come before showing and onDestroy ends the adapter's use.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

class IronSourceRewardedAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams
) : RewardedAdapter() {
    /**
     * A single Listener per adapter, so the same object is passed to registerAdapter and
     * unregisterAdapter.
     */
    private val listener = Listener()

    /**
     * Availability is asked from the SDK by instance id each time rather than tracked here.
     */
    override val isReady: Boolean
        get() = IronSource.isISDemandOnlyRewardedVideoAvailable(loadParams.instanceId)

    override fun onLoad() {
        // The activity is held weakly and may already be gone, in which case no SDK load is
        // attempted.
        val activity = activityWeakReference.get()
        if (activity != null) {
            // A false result from registration skips the SDK load and reports ALREADY_LOADED
            // instead.
            if (IronSourceRewardedManager.registerAdapter(loadParams.instanceId, listener)) {
                // With a payload the WithAdm load is used; a null payload falls through to the
                // plain instance load.
                loadParams.payload?.let {
                    IronSource.loadISDemandOnlyRewardedVideoWithAdm(activity, loadParams.instanceId, it)
                } ?: IronSource.loadISDemandOnlyRewardedVideo(activity, loadParams.instanceId)
            } else {
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        null,
                        ALREADY_LOADED
                    )
                )
            }
        } else {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, MISSING_ACTIVITY))
        }
    }

    /**
     * The passed activity is not used; the SDK shows by instance id only.
     */
    override fun onShowed(activity: Activity) {
        IronSource.showISDemandOnlyRewardedVideo(loadParams.instanceId)
    }

    override fun onDestroy() {
        IronSourceRewardedManager.unregisterAdapter(loadParams.instanceId, listener)
    }

    inner class Listener : RewardedAdapterListener {
        override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
            loadListener?.onLoaded()
        }

        override fun onRewardedVideoAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.warning(Category.ironSource) {
                "Rewarded load failed for ${loadParams.instanceId}: ${ironSourceError.errorMessage}"
            }
            // Only the SDK error code reaches the load listener; the message is just logged.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(ironSourceError.errorCode))
        }

        override fun onRewardedVideoAdOpened(instanceId: String) {
            showListener?.onShowed()
        }

        override fun onRewardedVideoAdClosed(instanceId: String) {
            showListener?.onDismissed()
        }

        override fun onRewardedVideoAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.warning(Category.ironSource) {
                "Rewarded show failed for ${loadParams.instanceId}: ${ironSourceError.errorMessage}"
            }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(ironSourceError.errorCode))
        }

        override fun onRewardedVideoAdClicked(instanceId: String) {
            showListener?.onClicked()
        }

        override fun onRewardedVideoAdRewarded(instanceId: String) {
            // Rewards go to rewardListener, apart from the show lifecycle callbacks.
            rewardListener?.onEarnReward()
        }
    }
}

/**
 * Error texts for loads refused before any SDK call.
 */
private const val ALREADY_LOADED = "ALREADY_LOADED"
private const val MISSING_ACTIVITY = "MISSING_ACTIVITY"
