/*
 * Supplies a fixed message for a banner that loaded while its view is not shown.
 */
package com.drabenex.xmediator.core.api

internal object BannerAutorefreshOnWaterfallFillNotShownClosure : () -> String {
    override fun invoke(): String = "Banner loaded but view is not shown."
}
