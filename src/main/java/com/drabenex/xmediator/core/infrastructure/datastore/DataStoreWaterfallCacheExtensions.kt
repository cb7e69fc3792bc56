/*
 * Provides the waterfall cache log category and a helper that tags notify params as cached.
 */
@file:JvmName("DataStoreWaterfallCacheKt")

package com.drabenex.xmediator.core.infrastructure.datastore

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("WATERFALL-CACHE")

val Category.Companion.WaterfallCache: Category
    get() = logCategory

internal fun Map<String, Any>?.addCacheParam(): Map<String, Any> {
    val cacheParam = Pair("cached_waterfall", true)
    // A null input gives a one-entry map.
    return this?.plus(cacheParam) ?: mapOf(cacheParam)
}
