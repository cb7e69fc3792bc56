/*
 * Asks the ad buffer service for a buffered ad for one placement and ad type. It passes along the
 * fixed settings from the constructor plus the custom properties and listener given on each call.
 * A success is wrapped as a ShowableAd, and a WaterfallFailure is returned unchanged.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.domain.buffer.AdBufferService
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import java.lang.ref.WeakReference

/**
 * The Activity is held only through a WeakReference that is forwarded as is, so this object does
 * not itself keep the Activity alive.
 */
internal class ResolveShowableAd(private val placementId: String,
    private val adType: AdType,
    private val activityWeakReference: WeakReference<Activity>,
    private val test: Boolean = false,
    private val verbose: Boolean = false,
    private val adBufferService: AdBufferService) {


    /**
     * Suspends until the buffer service answers, and every call reuses the same placement, type,
     * test and verbose values.
     */
    internal suspend operator fun invoke(
        customProperties: CustomProperties,
        loadListener: LoadListener?
    ): Either<WaterfallFailure, ShowableAd> {

        return when (val either = adBufferService.getAdBuffered(
            placementId = placementId,
            adType = adType,
            activityWeakReference = activityWeakReference,
            customProperties = customProperties,
            loadListener = loadListener,
            test = test,
            verbose = verbose,
        )) {
            is Either.Success -> success(ShowableAd(either.value))
            is Either.Error -> error(either.error)
        }

    }
}
