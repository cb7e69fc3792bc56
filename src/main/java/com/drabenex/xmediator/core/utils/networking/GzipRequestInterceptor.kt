/*
 * Wraps each outgoing request body in a gzip stream and marks the request with Content-Encoding:
 * gzip. A request with no body, one that already has a Content-Encoding, or one sent while the
 * compression toggle is off goes out unchanged.
 */
package com.drabenex.xmediator.core.utils.networking

import com.drabenex.xmediator.core.utils.XMediatorToggles
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

/**
 * Compresses the request bodies with gzip, when the toggle asks for it.
 */
internal class GzipRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
        // A request that already has a Content-Encoding is treated as encoded, so it is not
        // compressed a second time.
        if (body == null || request.header("Content-Encoding") != null ||
            !XMediatorToggles.isRequestBodyCompressionEnabled()
        ) {
            return chain.proceed(request)
        }
        return chain.proceed(
            request.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(request.method, body.gzip())
                .build()
        )
    }

    private fun RequestBody.gzip() = object : RequestBody() {
        override fun contentType(): MediaType? = this@gzip.contentType()

        // A length of -1 means the length is unknown, because the compressed size exists only
        // after writing.
        override fun contentLength(): Long = -1

        override fun writeTo(sink: BufferedSink) {
            // Closing the gzip sink through use writes the gzip trailer; without it, the body
            // would end cut short.
            GzipSink(sink).buffer().use { this@gzip.writeTo(it) }
        }
    }
}
