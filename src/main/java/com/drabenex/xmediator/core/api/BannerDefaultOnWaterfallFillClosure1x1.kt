package com.drabenex.xmediator.core.api

internal object BannerDefaultOnWaterfallFillClosure1x1 : () -> String {
    override fun invoke(): String = "Banner loaded but view is not shown."
}
