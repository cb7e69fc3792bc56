/*
 * Captures a listener and prebidding results in a no-argument function, so the notification can be
 * run later.
 */
package com.drabenex.android.xmediator.unityproxy.banner

import com.drabenex.android.xmediator.unityproxy.dto.toPrebidResultDto
import com.drabenex.xmediator.core.api.entities.PrebiddingResults

internal class BannerBackgroundBannerListenerOnPrebiddingFinishedClosure(
    private val backgroundBannerListener: Banner.BackgroundBannerListener,
    private val result: PrebiddingResults
) : () -> Unit {

    override fun invoke() {
        // Results become DTOs in their original order and are delivered as one array, which is
        // empty if there were no results.
        backgroundBannerListener.listener.onPrebiddingFinished(
            result.results.map { result ->
                result.toPrebidResultDto()
            }.toTypedArray()
        )
    }
}
