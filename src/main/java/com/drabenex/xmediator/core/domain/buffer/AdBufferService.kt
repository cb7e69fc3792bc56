/*
 * Declares an internal contract: start sets the service up with flags and a BufferConfiguration,
 * and getAdBuffered then requests an ad for a given placement and AdType.
 */
package com.drabenex.xmediator.core.domain.buffer

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import java.lang.ref.WeakReference

internal interface AdBufferService {

    /**
     * The activity arrives as a WeakReference, so holding it here does not stop it from being
     * garbage collected.
     */
    fun start(
        test: Boolean,
        verbose: Boolean,
        activityWeakReference: WeakReference<Activity>,
        bufferConfiguration: BufferConfiguration
    )

    /**
     * Suspends until an Either of WaterfallFailure or WaterfallLoaded is ready; loadListener may
     * be null, and test and verbose default to false.
     */
    suspend fun getAdBuffered(
        placementId: String,
        adType: AdType,
        activityWeakReference: WeakReference<Activity>,
        customProperties: CustomProperties,
        loadListener: LoadListener?,
        test: Boolean = false,
        verbose: Boolean = false
    ): Either<WaterfallFailure, WaterfallLoaded>
}
