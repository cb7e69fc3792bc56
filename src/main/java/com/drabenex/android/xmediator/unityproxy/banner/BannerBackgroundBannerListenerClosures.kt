/*
 * Wraps each banner event in a closure object that holds the Banner.BackgroundBannerListener and
 * the event's data, so the call can be handed off and run later. The DTO conversion sits inside
 * invoke, so it happens on whichever thread runs the closure, not on the thread where the event
 * arose. Every closure ends in exactly one call on backgroundBannerListener.listener.
 */
package com.drabenex.android.xmediator.unityproxy.banner

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.toLoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.toLoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toShowErrorDto
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError

// The events of a banner, converted to DTOs and passed to the Unity listener (run on the background thread)

internal class BannerBackgroundBannerListenerOnNetworkImpressionClosure(
    private val backgroundBannerListener: Banner.BackgroundBannerListener,
    private val loadResult: LoadResult
) : () -> Unit {
    /**
     * The captured LoadResult is converted with toLoadResultDto only when the closure runs.
     */
    override fun invoke() = backgroundBannerListener.listener.onNetworkImpression(loadResult.toLoadResultDto())
}

internal class BannerBackgroundBannerListenerOnImpressionClosure(
    private val backgroundBannerListener: Banner.BackgroundBannerListener,
    private val impressionData: ImpressionData
) : () -> Unit {
    /**
     * ImpressionDataDto.from builds the DTO from the captured impression data at invoke time.
     */
    override fun invoke() = backgroundBannerListener.listener.onImpression(ImpressionDataDto.from(impressionData))
}

internal class BannerBackgroundBannerListenerOnLoadedClosure(
    private val backgroundBannerListener: Banner.BackgroundBannerListener,
    private val loadResult: LoadResult
) : () -> Unit {
    override fun invoke() = backgroundBannerListener.listener.onLoaded(loadResult.toLoadResultDto())
}

/**
 * The load result is optional here: when none was captured, the listener receives null next to the
 * error DTO.
 */
internal class BannerBackgroundBannerListenerOnFailedToLoadClosure(
    private val backgroundBannerListener: Banner.BackgroundBannerListener,
    private val loadError: LoadError,
    private val loadResult: LoadResult?
) : () -> Unit {
    override fun invoke() =
        backgroundBannerListener.listener.onFailedToLoad(loadError.toLoadErrorDto(), loadResult?.toLoadResultDto())
}

internal class BannerBackgroundBannerListenerOnFailedToShowClosure(
    private val backgroundBannerListener: Banner.BackgroundBannerListener,
    private val showError: ShowError
) : () -> Unit {
    override fun invoke() = backgroundBannerListener.listener.onFailedToShow(showError.toShowErrorDto())
}

/**
 * The showed, clicked and dismissed closures capture no event data; they only forward the event.
 */
internal class BannerBackgroundBannerListenerOnShowedClosure(
    private val backgroundBannerListener: Banner.BackgroundBannerListener
) : () -> Unit {
    override fun invoke() = backgroundBannerListener.listener.onShowed()
}

internal class BannerBackgroundBannerListenerOnClickedClosure(
    private val backgroundBannerListener: Banner.BackgroundBannerListener
) : () -> Unit {
    override fun invoke() = backgroundBannerListener.listener.onClicked()
}

internal class BannerBackgroundBannerListenerOnDismissedClosure(
    private val backgroundBannerListener: Banner.BackgroundBannerListener
) : () -> Unit {
    override fun invoke() = backgroundBannerListener.listener.onDismissed()
}
