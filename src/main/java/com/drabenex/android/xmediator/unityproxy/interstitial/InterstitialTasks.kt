/*
 * Wraps interstitial events as no-argument tasks. The constructor only captures the listener and
 * the event's data, and conversion to DTOs waits until invoke, on whichever thread runs the task.
 * Every task reaches Unity through the listener's interstitialListener, and the tasks for events
 * with no data just forward the call.
 */
package com.drabenex.android.xmediator.unityproxy.interstitial

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.toLoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.toLoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toShowErrorDto
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError

// The events of an interstitial, converted to DTOs and passed to the Unity listener (run on the background thread)

internal class OnLoadedTask(
    private val listener: Interstitial.BackgroundInterstitialListener,
    private val loadResult: LoadResult
) : () -> Unit {
    /**
     * The whole load result is converted here: its ids, instances and extras.
     */
    override fun invoke() = listener.interstitialListener.onLoaded(loadResult.toLoadResultDto())
}

internal class OnFailedToLoadTask(
    private val listener: Interstitial.BackgroundInterstitialListener,
    private val loadError: LoadError,
    private val loadResult: LoadResult?
) : () -> Unit {
    /**
     * A failure may come without a load result, and then the Unity listener gets null for it.
     */
    override fun invoke() =
        listener.interstitialListener.onFailedToLoad(loadError.toLoadErrorDto(), loadResult?.toLoadResultDto())
}

internal class OnFailedToShowTask(
    private val listener: Interstitial.BackgroundInterstitialListener,
    private val showError: ShowError
) : () -> Unit {
    /**
     * The show error's code and details are built only at this point.
     */
    override fun invoke() = listener.interstitialListener.onFailedToShow(showError.toShowErrorDto())
}

internal class OnShowedTask(
    private val listener: Interstitial.BackgroundInterstitialListener
) : () -> Unit {
    override fun invoke() = listener.interstitialListener.onShowed()
}

internal class OnImpressionTask(
    private val listener: Interstitial.BackgroundInterstitialListener,
    private val impressionData: ImpressionData
) : () -> Unit {
    /**
     * Impression data converts through ImpressionDataDto.from, not through an extension like the
     * others.
     */
    override fun invoke() = listener.interstitialListener.onImpression(ImpressionDataDto.from(impressionData))
}

internal class OnClickedTask(
    private val listener: Interstitial.BackgroundInterstitialListener
) : () -> Unit {
    override fun invoke() = listener.interstitialListener.onClicked()
}

internal class OnDismissedTask(
    private val listener: Interstitial.BackgroundInterstitialListener
) : () -> Unit {
    override fun invoke() = listener.interstitialListener.onDismissed()
}
