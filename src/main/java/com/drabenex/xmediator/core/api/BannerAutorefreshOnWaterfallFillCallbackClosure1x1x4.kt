package com.drabenex.xmediator.core.api

internal class BannerAutorefreshOnWaterfallFillCallbackClosure1x1x4(private val banner: Banner) : () -> Unit {
    override fun invoke() {
        banner.newAutorefreshTimer?.cancel()
    }
}
