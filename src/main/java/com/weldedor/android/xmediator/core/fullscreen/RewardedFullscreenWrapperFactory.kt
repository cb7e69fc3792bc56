/*
 * Builds rewarded wrappers the same way as the interstitial factory: each create makes a new
 * Rewarded with DIComponent's activity, test and verbose values. The wrapper listens to that ad
 * and adds the earned-reward event.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.weldedor.android.xmediator.core.di.DIComponent

internal class RewardedFullscreenWrapperFactory(
    private val callbackNotifier: FullscreenEventNotifier,
) : FullscreenWrapperFactory {

    override fun create(placementId: String): FullscreenWrapper = RewardedFullscreenWrapper(
        placementId,
        Rewarded.create(DIComponent.requireActivity(), placementId, DIComponent.test, DIComponent.verbose),
        callbackNotifier
    )
}

/**
 * The notifier is kept here as well, because the base class holds its own copy privately.
 */
internal class RewardedFullscreenWrapper(
    placementId: String,
    private val rewarded: Rewarded,
    private val callbackNotifier: FullscreenEventNotifier,
) : FullscreenWrapper(placementId, callbackNotifier), Rewarded.Listener {

    init {
        rewarded.setListener(this)
    }

    override val isReady: Boolean
        get() = rewarded.isReady

    override fun load() = rewarded.load()

    override fun show(activity: Activity) = rewarded.show(activity)

    override fun destroy() = rewarded.destroy()

    /**
     * This is the only event added over FullscreenWrapper. The reward goes to the notifier but not
     * to the lifecycle listener, so AutoLoadingAd does not react to it.
     */
    override fun onEarnedReward() = callbackNotifier.onEarnedReward(placementId)
}
