package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner

/**
 * Pauses a banner's timers while the app is in the background.
 */
internal class BannerLifecycleHandler(private val appVisibilityState: AppVisibilityState = AppVisibilityState()) {
    suspend fun initialize(banner: Banner) {
        appVisibilityState.appVisibilityFlow.collect {
            when (it) {
                AppVisibility.Foreground -> banner.resume()
                AppVisibility.Background -> banner.pause()
            }
        }
    }
}
