package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.FullscreenListener

/**
 * Rewarded ads keyed by placement id. Once loaded, a placement keeps an ad ready: after it is shown
 * (or fails) the next one loads by itself. Call it on the main thread; listeners are called on the main thread.
 */
class RewardedAds internal constructor(
    private val eventNotifier: FullscreenEventNotifier,
    private val fullscreenAds: FullscreenAds,
) {

    interface Listener {
        fun onLoaded(placementId: String, loadResult: LoadResult) {}

        fun onFailedToLoad(placementId: String, loadError: LoadError, loadResult: LoadResult?) {}

        fun onShowed(placementId: String) {}

        fun onFailedToShow(placementId: String, showError: ShowError) {}

        fun onDismissed(placementId: String) {}

        fun onClicked(placementId: String) {}

        fun onImpression(placementId: String, impressionData: ImpressionData) {}

        fun onEarnedReward(placementId: String) {}
    }

    fun load(placementId: String) = fullscreenAds.load(placementId)

    fun isReady(placementId: String): Boolean = fullscreenAds.isReady(placementId)

    /**
     * Shows the placement's ad with [activity], or with the activity XMediatorAds was started with when null.
     */
    @JvmOverloads
    fun show(placementId: String, activity: Activity? = null) = fullscreenAds.show(placementId, activity)

    fun addListener(listener: Listener) = eventNotifier.addListener(ListenerAdapter(listener))

    private class ListenerAdapter(private val listener: Listener) : FullscreenListener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) = listener.onLoaded(placementId, loadResult)

        override fun onFailedToLoad(placementId: String, loadError: LoadError, loadResult: LoadResult?) =
            listener.onFailedToLoad(placementId, loadError, loadResult)

        override fun onShowed(placementId: String) = listener.onShowed(placementId)

        override fun onFailedToShow(placementId: String, showError: ShowError) = listener.onFailedToShow(placementId, showError)

        override fun onDismissed(placementId: String) = listener.onDismissed(placementId)

        override fun onClicked(placementId: String) = listener.onClicked(placementId)

        override fun onImpression(placementId: String, impressionData: ImpressionData) =
            listener.onImpression(placementId, impressionData)

        override fun onEarnedReward(placementId: String) = listener.onEarnedReward(placementId)
    }
}
