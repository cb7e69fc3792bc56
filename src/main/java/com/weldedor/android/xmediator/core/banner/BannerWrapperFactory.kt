/*
 * Builds one banner per placement and turns that banner's listener calls into placement-keyed
 * calls on the shared notifier. The factory creates the banner with the activity and the test and
 * verbose flags held by DIComponent. The wrapper registers itself as the banner's listener when it
 * is constructed, so every event from that banner carries the wrapper's placement id.
 */
package com.weldedor.android.xmediator.core.banner

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.di.DIComponent

internal class BannerWrapperFactory(
    private val callbackNotifier: BannerEventNotifier,
) {
    /**
     * The activity and flags are read from DIComponent at each call, not when the factory is
     * constructed.
     */
    fun create(placementId: String, size: Banner.Size): BannerWrapper = BannerWrapper(
        placementId,
        Banner.create(DIComponent.requireActivity(), placementId, size, DIComponent.test, DIComponent.verbose),
        callbackNotifier
    )
}

/**
 * The old-API banner of a placement; its events reach [callbackNotifier] keyed by placement id.
 */
internal class BannerWrapper(
    private val placementId: String,
    private val banner: Banner,
    private val callbackNotifier: BannerEventNotifier,
) : Banner.Listener {

    init {
        banner.listener = this
    }

    val view: View
        get() = banner.view

    fun load() = banner.load()

    override fun onLoaded(loadResult: LoadResult) = callbackNotifier.onLoaded(placementId, loadResult)

    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) =
        callbackNotifier.onFailedToLoad(placementId, loadError, loadResult)

    override fun onImpression(impressionData: ImpressionData) = callbackNotifier.onImpression(placementId, impressionData)

    override fun onClicked() = callbackNotifier.onClicked(placementId)
}
