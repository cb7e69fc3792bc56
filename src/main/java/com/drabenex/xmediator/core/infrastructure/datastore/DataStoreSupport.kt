/*
 * Declares the cached shape of a waterfall, in which the confidence values are optional and
 * notifyParams is required. Also adds the REMOTE-CONFIG logging category, exposed as
 * Category.remoteConfig.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import com.drabenex.xmediator.core.infrastructure.dto.WaterfallAdapterConfigurationDTO
import com.drabenex.xmediator.core.utils.logging.Category

internal data class CachedWaterfallDTO(
    val waterfallId: String,
    val autoRefresh: Long,
    val confidenceThreshold: Float?,
    val confidenceTimeout: Long?,
    val instances: List<WaterfallAdapterConfigurationDTO>,
    val notifyParams: Map<String, Any>,
)

private val remoteConfigCategory = Category("REMOTE-CONFIG")

internal val Category.Companion.remoteConfig: Category
    get() = remoteConfigCategory
