/*
 * Is itself a BannerAds.Listener, so each wrapper calls it like any single listener and it repeats
 * every call on the registered set.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.api.BannerAds
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Passes the events of the wrapped banners on to every listener added through BannerAds.
 */
internal class BannerEventNotifier : BannerAds.Listener {
    /**
     * The set ignores a listener added twice. A listener added while an event is being delivered
     * does not receive that event, because each loop runs over the set as it was when the loop
     * began.
     */
    private val listeners = CopyOnWriteArraySet<BannerAds.Listener>()

    /**
     * Nothing here removes a listener, so each one keeps receiving events for every placement.
     */
    fun addListener(listener: BannerAds.Listener) {
        listeners.add(listener)
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) =
        listeners.forEach { it.onLoaded(placementId, loadResult) }

    override fun onFailedToLoad(placementId: String, loadError: LoadError, loadResult: LoadResult?) =
        listeners.forEach { it.onFailedToLoad(placementId, loadError, loadResult) }

    override fun onImpression(placementId: String, impressionData: ImpressionData) =
        listeners.forEach { it.onImpression(placementId, impressionData) }

    override fun onClicked(placementId: String) = listeners.forEach { it.onClicked(placementId) }
}
