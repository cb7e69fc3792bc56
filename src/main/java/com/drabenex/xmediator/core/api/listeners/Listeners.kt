/*
 * Splits ad callbacks into load, show and reward interfaces, which the public Interstitial and
 * Rewarded listeners combine.
 */
package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError

interface LoadListener {
    /**
     * The empty default body means implementers need not override this one; every other callback
     * here must be implemented.
     */
    fun onPrebiddingFinished(result: PrebiddingResults) {}

    fun onLoaded(loadResult: LoadResult)

    fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?)
}

interface ShowListener {
    fun onShowed()

    fun onFailedToShow(showError: ShowError)

    fun onImpression(impressionData: ImpressionData)

    fun onClicked()

    fun onDismissed()
}

interface RewardListener {
    fun onEarnedReward()
}
