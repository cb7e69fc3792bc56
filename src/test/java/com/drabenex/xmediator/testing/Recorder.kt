/*
 * Records the callbacks of an interstitial or rewarded ad as event names in the order they arrive,
 * and keeps the last load result, load error, show error and impression data. The shared steps
 * such as loadFullscreen and showFullscreen poll events to know when to move on, and tests then
 * read the kept payloads.
 */
package com.drabenex.xmediator.testing

import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A listener of the old-API fullscreen ads that records each callback, in order.
 */
class Recorder : Interstitial.Listener, Rewarded.Listener {
    /**
     * A CopyOnWriteArrayList, because the SDK calls back while the test thread polls the list in
     * awaitUntil.
     */
    val events: MutableList<String> = CopyOnWriteArrayList()
    /**
     * Each of these fields holds only the latest value of its callback and is never cleared.
     */
    var loadResult: LoadResult? = null
    var loadError: LoadError? = null
    var showError: ShowError? = null
    var impression: ImpressionData? = null

    override fun onLoaded(loadResult: LoadResult) {
        this.loadResult = loadResult
        events += "loaded"
    }

    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
        this.loadError = loadError
        events += "failedToLoad"
    }

    override fun onShowed() {
        events += "showed"
    }

    override fun onFailedToShow(showError: ShowError) {
        this.showError = showError
        events += "failedToShow"
    }

    override fun onImpression(impressionData: ImpressionData) {
        impression = impressionData
        events += "impression"
    }

    override fun onClicked() {
        events += "clicked"
    }

    override fun onDismissed() {
        events += "dismissed"
    }

    override fun onEarnedReward() {
        events += "earnedReward"
    }
}
