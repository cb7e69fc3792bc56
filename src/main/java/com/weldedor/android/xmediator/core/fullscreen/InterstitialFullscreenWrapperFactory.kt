/*
 * Builds interstitial wrappers. Each create makes a new Interstitial for the placement using the
 * activity, test and verbose values from DIComponent. The wrapper then sets itself as that ad's
 * listener and forwards its calls to it.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.Interstitial
import com.weldedor.android.xmediator.core.di.DIComponent

internal class InterstitialFullscreenWrapperFactory(
    private val callbackNotifier: FullscreenEventNotifier,
) : FullscreenWrapperFactory {

    /**
     * requireActivity() is read on every create, not once, so each replacement ad after a dismiss
     * or failure gets the activity of that moment.
     */
    override fun create(placementId: String): FullscreenWrapper = InterstitialFullscreenWrapper(
        placementId,
        Interstitial.create(DIComponent.requireActivity(), placementId, DIComponent.test, DIComponent.verbose),
        callbackNotifier
    )
}

internal class InterstitialFullscreenWrapper(
    placementId: String,
    private val interstitial: Interstitial,
    callbackNotifier: FullscreenEventNotifier,
) : FullscreenWrapper(placementId, callbackNotifier), Interstitial.Listener {

    init {
        // The listener is set during construction, before any load can be called on the ad.
        interstitial.setListener(this)
    }

    override val isReady: Boolean
        get() = interstitial.isReady

    override fun load() = interstitial.load()

    override fun show(activity: Activity) = interstitial.show(activity)

    override fun destroy() = interstitial.destroy()
}
