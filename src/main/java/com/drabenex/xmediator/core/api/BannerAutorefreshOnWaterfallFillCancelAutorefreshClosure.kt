/*
 * Cancels the banner's autorefresh timer when invoked; does nothing when the timer is null.
 */
package com.drabenex.xmediator.core.api

internal class BannerAutorefreshOnWaterfallFillCancelAutorefreshClosure(private val banner: Banner) : () -> Unit {
    override fun invoke() {
        banner.newAutorefreshTimer?.cancel()
    }
}
