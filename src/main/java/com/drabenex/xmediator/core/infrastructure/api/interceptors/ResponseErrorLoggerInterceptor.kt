/*
 * An OkHttp interceptor that logs each non-2xx reply under the ApiRequest category, with its
 * status code, URL and the start of its body, and then returns the reply untouched.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.utils.ApiRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs the backend's error replies; the reply goes on unchanged.
 */
class ResponseErrorLoggerInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            // peekBody copies at most BODY_PREVIEW bytes (1024) into a separate buffer, so the
            // body stays readable for whoever consumes the response next.
            XMediatorLogger.error(Category.ApiRequest) {
                "${response.code} from ${response.request.url}: ${response.peekBody(BODY_PREVIEW).string()}"
            }
        }
        return response
    }

    private companion object {
        const val BODY_PREVIEW = 1024L
    }
}
