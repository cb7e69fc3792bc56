package com.drabenex.xmediator.core.domain.buffer.entities

import com.drabenex.xmediator.core.domain.buffer.BufferEvent
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Which fullscreen placements are kept loaded in advance, and how a load that did not fill is retried.
 */
internal data class BufferConfiguration(
    val placementsConfigurations: List<PlacementConfiguration>,
    val retry: Retry,
    val downloaders: Int = 1,
)

internal data class PlacementConfiguration(
    val placement: Placement,
    val bufferSize: Int,
    val isLazyLoad: Boolean,
    val priority: Int,
) {
    val adType: AdType get() = placement.adType
}

internal data class Placement(val adType: AdType, val placementId: String)

internal class JobWorking(val placement: Placement) {
    var working: Boolean = false
    var getAdBuffer: BufferEvent.GetAdBuffer? = null
}

// Retry delay: initialDelayMillis * base ^ min(limit, retries)
internal data class Retry(
    val initialDelayMillis: Long,
    val base: Number,
    val limit: Int,
)
