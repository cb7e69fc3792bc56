/*
 * Copies a load result's waterfall and lifecycle ids and its extras as they are, and converts its
 * instances to an array of DTOs. toLoadResultDto is shorthand for from.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.LoadResult

class LoadResultDto(
    val waterfallId: String,
    val lifecycleId: String,
    val instances: Array<InstanceDto>,
    val extras: Map<String, Any>
) {
    companion object {
        fun from(loadResult: LoadResult) =
            LoadResultDto(
                waterfallId = loadResult.waterfallId,
                lifecycleId = loadResult.lifecycleId,
                instances = loadResult.toInstancesDtoArray(),
                extras = loadResult.extras
            )
    }
}

fun LoadResult.toLoadResultDto() = LoadResultDto.from(this)
