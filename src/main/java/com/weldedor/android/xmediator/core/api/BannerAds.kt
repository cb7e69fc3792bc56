package com.weldedor.android.xmediator.core.api

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapper
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory

/**
 * Banners keyed by placement id: one banner per placement, created once. Main thread only.
 */
class BannerAds internal constructor(
    private val eventNotifier: BannerEventNotifier,
    private val bannerWrapperFactory: BannerWrapperFactory,
) {

    interface Listener {
        fun onLoaded(placementId: String, loadResult: LoadResult) {}

        fun onFailedToLoad(placementId: String, loadError: LoadError, loadResult: LoadResult?) {}

        fun onImpression(placementId: String, impressionData: ImpressionData) {}

        fun onClicked(placementId: String) {}
    }

    private val wrappers = mutableMapOf<String, BannerWrapper>()

    fun addListener(listener: Listener) = eventNotifier.addListener(listener)

    /**
     * Creates the placement's banner; a placement that already has one keeps it.
     */
    fun create(placementId: String, size: Banner.Size) {
        wrappers.getOrPut(placementId) { bannerWrapperFactory.create(placementId, size) }
    }

    fun load(placementId: String) {
        wrappers[placementId]?.load()
    }

    /**
     * The placement's banner view, or null when the placement has no banner yet.
     */
    fun getView(placementId: String): View? = wrappers[placementId]?.view
}
