/*
 * Serves bitmaps by URL. It answers from an in-memory repository when the image is there, and
 * otherwise shares one download per URL among concurrent callers. getImage checks the cache, then
 * reuses or creates an entry in runningJobs. Creating an entry starts a coroutine that waits for
 * the first result, caches it if present and removes the entry. The download starts eagerly on the
 * IO context and replays its single result to each collector.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

internal class OkHttpImageDownloader internal constructor(
    private val okHttpClient: OkHttpClient,
    private val cache: InMemoryImagesRepository,
    private val ioDispatcher: CoroutineContext = CoroutineDispatchers().IO,
) : ImageDownloader {

    /**
     * Holds in-flight downloads keyed by URL until their result or failure is seen, so a call
     * after a failed download starts a new request.
     */
    internal val runningJobs = ConcurrentHashMap<String, Flow<Bitmap>>()
    private val coroutineScope = CoroutineScope(ioDispatcher)

    override fun getImage(url: String): Flow<Bitmap> {
        return cache[url]
            ?.let { flowOf(it) }
            ?: runningJobs.getOrPut(url) {
                downloaderFlow(url).also { flowDownloader ->
                    coroutineScope.launch {
                        // Keeps the downloaded image and releases the running download
                        flowDownloader.firstOrNull()?.let { cache.put(url, it) }
                        runningJobs.remove(url)
                    }
                }
            }
    }

    private fun downloaderFlow(url: String): Flow<Bitmap> =
        flow<Bitmap?> {
            val request = Request.Builder().url(url).build()
            // The response is closed once decoding finishes; a body that doesn't decode gives
            // null, just like a failure.
            okHttpClient.newCall(request).execute().use { response ->
                emit(BitmapFactory.decodeStream(response.body?.byteStream()))
            }
        }
            .flowOn(ioDispatcher)
            .catch { emit(null) }
            .shareIn(coroutineScope, SharingStarted.Eagerly, replay = 1)
            // A failed download shares null: each collector gets the image or nothing, then the flow ends
            .transformWhile { bitmap -> bitmap?.let { emit(it) }; false }
}
