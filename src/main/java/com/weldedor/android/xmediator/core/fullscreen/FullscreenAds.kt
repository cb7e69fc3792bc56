/*
 * Keeps one AutoLoadingAd per placement id, created by the factory on the first load or show of
 * that id.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.weldedor.android.xmediator.core.di.DIComponent

/**
 * The auto-loading ads of each placement id. Main thread only.
 */
internal class FullscreenAds(
    private val autoLoadingAdFactory: AutoLoadingAdFactory,
) {
    private val ads = mutableMapOf<String, AutoLoadingAd>()

    fun load(placementId: String) = adOf(placementId).load()

    /**
     * This reads the map without creating an ad, so an id that was never loaded or shown reports
     * false.
     */
    fun isReady(placementId: String): Boolean = ads[placementId]?.isReady ?: false

    /**
     * A null activity falls back to DIComponent.requireActivity().
     */
    fun show(placementId: String, activity: Activity?) =
        adOf(placementId).show(activity ?: DIComponent.requireActivity())

    private fun adOf(placementId: String): AutoLoadingAd =
        ads.getOrPut(placementId) { autoLoadingAdFactory.create(placementId) }
}
