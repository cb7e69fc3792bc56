/*
 * Exposes interstitial and rewarded ads to apps as thin wrappers that forward every call to an
 * internal Fullscreen. Apps get instances only from the companion create methods, which require
 * the dependency container to be initialized and leave construction to it. One listener object
 * fills each of the Fullscreen's listener slots, and load turns a missing CustomProperties into an
 * empty one before forwarding.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.RewardListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.fullscreen.Fullscreen

/**
 * An interstitial ad of a placement. It loads once and shows once.
 */
class Interstitial internal constructor(private val fullscreen: Fullscreen) {

    interface Listener : LoadListener, ShowListener

    val isReady: Boolean
        get() = fullscreen.isReady

    fun setListener(listener: Listener?) {
        // The same object fills both slots, so passing null detaches load and show callbacks
        // together.
        fullscreen.loadListener = listener
        fullscreen.showListener = listener
    }

    /**
     * JvmOverloads gives Java callers a no-argument load, and both null and an omitted argument
     * become an empty CustomProperties.
     */
    @JvmOverloads
    fun load(customProperties: CustomProperties? = null) = fullscreen.load(customProperties ?: CustomProperties())

    fun show(activity: Activity) = fullscreen.show(activity)

    fun destroy() = fullscreen.destroy()

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(activity: Activity, placementId: String, test: Boolean = false, verbose: Boolean = false): Interstitial {
            // check throws IllegalStateException with this message when create runs before
            // initialization, so no ad is built without the container.
            check(DIComponent.isInitialized()) { "XMediator has not been initialized yet. Make sure to call XMediator.initialize()" }
            return DIComponent.createInterstitial(activity, placementId, test, verbose)
        }
    }
}

/**
 * A rewarded ad of a placement. It loads once and shows once; the listener hears when the user earns the reward.
 */
class Rewarded internal constructor(private val fullscreen: Fullscreen) {

    interface Listener : LoadListener, ShowListener, RewardListener

    val isReady: Boolean
        get() = fullscreen.isReady

    fun setListener(listener: Listener?) {
        fullscreen.loadListener = listener
        fullscreen.showListener = listener
        // Only Rewarded fills the reward slot, so its listener is the one that can hear
        // onEarnedReward.
        fullscreen.rewardListener = listener
    }

    @JvmOverloads
    fun load(customProperties: CustomProperties? = null) = fullscreen.load(customProperties ?: CustomProperties())

    fun show(activity: Activity) = fullscreen.show(activity)

    fun destroy() = fullscreen.destroy()

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(activity: Activity, placementId: String, test: Boolean = false, verbose: Boolean = false): Rewarded {
            check(DIComponent.isInitialized()) { "XMediator has not been initialized yet. Make sure to call XMediator.initialize()" }
            return DIComponent.createRewarded(activity, placementId, test, verbose)
        }
    }
}

/**
 * An initialization result callback that ignores the result it receives.
 */
internal object XMediatorSdkInitializeClosure : (MediationResult) -> Unit {
    override fun invoke(result: MediationResult) = Unit
}
