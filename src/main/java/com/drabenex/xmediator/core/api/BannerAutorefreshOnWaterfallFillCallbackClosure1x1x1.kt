package com.drabenex.xmediator.core.api

internal object BannerAutorefreshOnWaterfallFillCallbackClosure1x1x1 : () -> String {
    override fun invoke(): String = "Banner loaded but view is not shown."
}
