/*
 * Declares the fullscreen ad events keyed by placement id, and a notifier that passes each event
 * to the listeners it holds. Wrappers call the notifier with their placement id. Each listener
 * added through addListener then gets the same call with the same arguments, in the set's
 * iteration order.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The events of fullscreen ads keyed by placement id.
 */
internal interface FullscreenListener {
    fun onLoaded(placementId: String, loadResult: LoadResult)

    fun onFailedToLoad(placementId: String, loadError: LoadError, loadResult: LoadResult?)

    fun onShowed(placementId: String)

    fun onFailedToShow(placementId: String, showError: ShowError)

    fun onDismissed(placementId: String)

    fun onClicked(placementId: String)

    fun onImpression(placementId: String, impressionData: ImpressionData)

    /**
     * RewardedFullscreenWrapper calls this when its rewarded ad grants the reward.
     */
    fun onEarnedReward(placementId: String)
}

/**
 * Passes the events of the wrapped ads on to every listener added by InterstitialAds / RewardedAds.
 */
internal class FullscreenEventNotifier : FullscreenListener {
    /**
     * In this copy-on-write set, adding the same listener twice keeps a single entry. A listener
     * added while an event is being passed on does not get that event, since forEach walks a
     * snapshot.
     */
    private val listeners = CopyOnWriteArraySet<FullscreenListener>()

    fun addListener(listener: FullscreenListener) {
        listeners.add(listener)
    }

    /**
     * Each forEach calls the listeners one after another on the caller's thread, so an exception
     * from one keeps the rest from getting that event.
     */
    override fun onLoaded(placementId: String, loadResult: LoadResult) =
        listeners.forEach { it.onLoaded(placementId, loadResult) }

    override fun onFailedToLoad(placementId: String, loadError: LoadError, loadResult: LoadResult?) =
        listeners.forEach { it.onFailedToLoad(placementId, loadError, loadResult) }

    override fun onShowed(placementId: String) = listeners.forEach { it.onShowed(placementId) }

    override fun onFailedToShow(placementId: String, showError: ShowError) =
        listeners.forEach { it.onFailedToShow(placementId, showError) }

    override fun onDismissed(placementId: String) = listeners.forEach { it.onDismissed(placementId) }

    override fun onClicked(placementId: String) = listeners.forEach { it.onClicked(placementId) }

    override fun onImpression(placementId: String, impressionData: ImpressionData) =
        listeners.forEach { it.onImpression(placementId, impressionData) }

    override fun onEarnedReward(placementId: String) = listeners.forEach { it.onEarnedReward(placementId) }
}
