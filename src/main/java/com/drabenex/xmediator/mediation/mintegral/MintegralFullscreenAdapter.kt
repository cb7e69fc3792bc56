/*
 * Adapts a Mintegral fullscreen ad to RewardedAdapter by delegating to a CustomAdapter, which
 * hides whether a waterfall or a bid handler is used. onLoad needs a live activity from the weak
 * reference, then attaches the private listener and loads. Each CustomAdapter event is passed on
 * to loadListener, showListener or rewardListener, and failures are also logged. The two
 * subclasses only fix the type name used in logs and whether a completed view earns a reward.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.adapters.CustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import java.lang.ref.WeakReference

/**
 * A Mintegral interstitial or rewarded ad; only a rewarded one earns a reward.
 */
internal open class MintegralFullscreenAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val customAdapter: CustomAdapter,
    private val adTypeName: String,
    private val rewarded: Boolean,
) : RewardedAdapter() {

    /**
     * Delegated, so readiness is whatever the handler inside the CustomAdapter reports.
     */
    override val isReady: Boolean
        get() = customAdapter.isReady

    // Mintegral's handlers are made with the activity the ad loads for
    override fun onLoad() {
        // The activity may already have been collected. In that case the load fails at once, with
        // a message naming the unit.
        val activity = activityWeakReference.get() ?: run {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(message = "No activity to load ${loadParams.unitId}"))
            return
        }
        // Attached before load so that the result callbacks are not lost.
        customAdapter.listener = listener
        customAdapter.load(activity)
    }

    override fun onShowed(activity: Activity) {
        customAdapter.show()
    }

    override fun onDestroy() {
        // Detaching stops later handler events from reaching this adapter's listeners.
        customAdapter.listener = null
    }

    /**
     * Initialized at construction, before any onLoad, so the reference handed to customAdapter is
     * not null.
     */
    private val listener = object : CustomAdapter.Listener {
        override fun onLoaded() {
            loadListener?.onLoaded()
        }

        override fun onFailedToLoad(message: String?) {
            XMediatorLogger.warning(Category.mintegral) { "$adTypeName ${loadParams.unitId} failed to load: $message" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(message = message))
        }

        override fun onShowed() {
            showListener?.onShowed()
        }

        override fun onFailedToShow(message: String?) {
            XMediatorLogger.warning(Category.mintegral) { "$adTypeName ${loadParams.unitId} failed to show: $message" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = message))
        }

        override fun onClicked() {
            showListener?.onClicked()
        }

        // A rewarded view watched to its end earns the reward
        override fun onClosed(completed: Boolean) {
            // For example, an interstitial closed after a full view only dismisses, and a rewarded
            // ad closed early also only dismisses.
            if (rewarded && completed) rewardListener?.onEarnReward()
            showListener?.onDismissed()
        }
    }
}

internal class MintegralInterstitialAdapter(
    loadParams: MintegralLoadParams,
    activityWeakReference: WeakReference<Activity>,
    customAdapter: CustomAdapter,
) : MintegralFullscreenAdapter(loadParams, activityWeakReference, customAdapter, "Interstitial", rewarded = false)

internal class MintegralRewardedAdapter(
    loadParams: MintegralLoadParams,
    activityWeakReference: WeakReference<Activity>,
    customAdapter: CustomAdapter,
) : MintegralFullscreenAdapter(loadParams, activityWeakReference, customAdapter, "Rewarded", rewarded = true)
