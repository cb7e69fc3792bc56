/*
 * Adapts one old-API ad's load and show callbacks. Each event goes first to the shared notifier
 * with the wrapper's placement id. Load, load failure, show failure and dismiss then also go to
 * the lifecycle listener, passing the wrapper itself. Subclasses wrap one ad object, register the
 * wrapper as its listener, and forward isReady, load, show and destroy to it. AutoLoadingAd
 * compares the wrapper it is given against its current one, which drops events from replaced
 * wrappers.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener

/**
 * One old-API fullscreen ad of a placement (used once). It passes its events on to [callbackNotifier] keyed by
 * placement id, and tells its owner ([lifecycleListener]) how its life goes.
 */
internal abstract class FullscreenWrapper(
    val placementId: String,
    private val callbackNotifier: FullscreenEventNotifier,
) : LoadListener, ShowListener {

    interface LifecycleListener {
        fun onLoaded(wrapper: FullscreenWrapper)

        fun onFailedToLoad(wrapper: FullscreenWrapper, loadError: LoadError)

        fun onFailedToShow(wrapper: FullscreenWrapper, showError: ShowError)

        fun onDismissed(wrapper: FullscreenWrapper)
    }

    /**
     * This stays null until the owner sets it, and events that arrive before then reach only the
     * notifier.
     */
    var lifecycleListener: LifecycleListener? = null

    abstract val isReady: Boolean

    abstract fun load()

    abstract fun show(activity: Activity)

    abstract fun destroy()

    override fun onLoaded(loadResult: LoadResult) {
        callbackNotifier.onLoaded(placementId, loadResult)
        // The notifier hears first, so app listeners see the load before the owner acts on it.
        lifecycleListener?.onLoaded(this)
    }

    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
        callbackNotifier.onFailedToLoad(placementId, loadError, loadResult)
        lifecycleListener?.onFailedToLoad(this, loadError)
    }

    /**
     * Showed, impression and click need nothing from the owner, so only the notifier hears them.
     */
    override fun onShowed() = callbackNotifier.onShowed(placementId)

    override fun onFailedToShow(showError: ShowError) {
        callbackNotifier.onFailedToShow(placementId, showError)
        lifecycleListener?.onFailedToShow(this, showError)
    }

    override fun onImpression(impressionData: ImpressionData) = callbackNotifier.onImpression(placementId, impressionData)

    override fun onClicked() = callbackNotifier.onClicked(placementId)

    override fun onDismissed() {
        callbackNotifier.onDismissed(placementId)
        // It is called after the notifier, so listeners get the dismiss before AutoLoadingAd
        // destroys this wrapper and loads the next one.
        lifecycleListener?.onDismissed(this)
    }
}

/**
 * Each call builds a new wrapper around a new ad object.
 */
internal interface FullscreenWrapperFactory {
    fun create(placementId: String): FullscreenWrapper
}
