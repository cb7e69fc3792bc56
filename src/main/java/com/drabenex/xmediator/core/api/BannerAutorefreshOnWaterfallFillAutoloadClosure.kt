/*
 * Reloads the banner through internalLoad with false and its current custom properties.
 */
package com.drabenex.xmediator.core.api

internal class BannerAutorefreshOnWaterfallFillAutoloadClosure(private val banner: Banner) : () -> Unit {
    override fun invoke() {
        banner.internalLoad(false, banner.customProperties)
    }
}
