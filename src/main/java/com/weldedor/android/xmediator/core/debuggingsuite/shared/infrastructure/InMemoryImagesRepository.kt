/*
 * Caches downloaded bitmaps by URL in a concurrent map, and a later put for the same URL replaces
 * the earlier bitmap.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.graphics.Bitmap
import java.util.concurrent.ConcurrentHashMap

internal class InMemoryImagesRepository {
    private val images = ConcurrentHashMap<String, Bitmap>()

    operator fun get(url: String): Bitmap? = images[url]

    fun put(url: String, bitmap: Bitmap) {
        images[url] = bitmap
    }
}
