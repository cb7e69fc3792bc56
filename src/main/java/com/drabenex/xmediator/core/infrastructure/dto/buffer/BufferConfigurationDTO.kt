/*
 * Maps the backend's buffer settings to the domain BufferConfiguration. Each placement becomes a
 * PlacementConfiguration keyed by ad type and placement id, retry values carry over, and a missing
 * downloader count defaults to 1.
 */
package com.drabenex.xmediator.core.infrastructure.dto.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.buffer.entities.PlacementConfiguration
import com.drabenex.xmediator.core.domain.buffer.entities.Retry
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.gson.annotations.SerializedName

internal data class BufferConfigurationDTO(
    @SerializedName("placements") val placements: List<BufferPlacementDTO>,
    @SerializedName("retry") val retry: BufferRetryDTO,
    @SerializedName("downloaders") val downloaders: Int?,
) {
    fun toBufferConfiguration() = BufferConfiguration(
        placementsConfigurations = placements.mapNotNull { it.toPlacementConfiguration() },
        retry = Retry(retry.initialDelay, retry.base, retry.limit),
        downloaders = downloaders ?: 1,
    )
}

internal data class BufferPlacementDTO(
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("ad_type") val adType: String,
    @SerializedName("size") val size: Int,
    @SerializedName("lazy_load") val lazyLoad: Boolean,
    @SerializedName("priority") val priority: Int,
) {
    /**
     * AdType.parse ignores case, so "Rewarded" and "rewarded" both give REWARDED; an unknown
     * string such as "native" yields null.
     */
    fun toPlacementConfiguration() = AdType.parse(adType)?.let {
        PlacementConfiguration(Placement(it, placementId), size, lazyLoad, priority)
    }
}

internal data class BufferRetryDTO(
    @SerializedName("initial_delay") val initialDelay: Long,
    @SerializedName("base") val base: Double,
    @SerializedName("limit") val limit: Int,
)
