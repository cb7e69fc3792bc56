/*
 * Builds a new client from the given one's builder, always adding a GzipRequestInterceptor and,
 * only when the traceability toggle is on, a HeaderInterceptor after it; the client passed in is
 * not modified.
 */
package com.drabenex.xmediator.core.utils.networking

import com.drabenex.xmediator.core.utils.XMediatorToggles
import okhttp3.OkHttpClient

object InterceptorsSupplier {

    fun addInterceptors(okHttpClient: OkHttpClient, appKey: String): OkHttpClient {
        return with(okHttpClient.newBuilder()) {
            addInterceptor(GzipRequestInterceptor())
            if (XMediatorToggles.isTraceabilityHeadersEnabled) {
                addInterceptor(HeaderInterceptor(appKey))
            }
            build()
        }
    }
}
