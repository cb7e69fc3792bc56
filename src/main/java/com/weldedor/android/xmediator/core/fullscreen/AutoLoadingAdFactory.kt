/*
 * Builds a new AutoLoadingAd for a placement id on each call, sharing this factory's wrapper
 * factory and eCPM service and leaving the retry configuration at its default.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService

internal class AutoLoadingAdFactory(
    private val fullscreenWrapperFactory: FullscreenWrapperFactory,
    private val notifiedEcpmService: NotifiedEcpmService,
) {
    fun create(placementId: String): AutoLoadingAd =
        AutoLoadingAd(placementId, fullscreenWrapperFactory, notifiedEcpmService)
}
