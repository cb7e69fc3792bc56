package com.drabenex.xmediator.core.api

internal class BannerAutorefreshOnWaterfallFillCallbackClosure1x1x3(private val banner: Banner) : () -> Unit {
    override fun invoke() {
        banner.internalLoad(false, banner.customProperties)
    }
}
