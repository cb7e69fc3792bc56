/*
 * Copies each outgoing request with headers for the org and app ids taken from the app key, a
 * fixed SDK version and the platform name, then passes the copy down the chain; header() replaces
 * any existing value with the same name.
 */
package com.drabenex.xmediator.core.utils.networking

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

private const val HEADER_PLATFORM = "eter-platform"

private const val HEADER_CLIENT_SDK_VERSION = "eter-client-sdk-version"

private const val HEADER_ETER_APP_ID = "eter-app-id"

private const val HEADER_ETER_ORG_ID = "eter-org-id"

class HeaderInterceptor(
    private val appKey: String
) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val orgAppHeaders = getOrgAppHeaders(appKey)
        val orgId = orgAppHeaders.first
        val appId = orgAppHeaders.second
        return chain.proceed(
            chain.request().newBuilder()
                .header(HEADER_ETER_APP_ID, appId)
                .header(HEADER_ETER_ORG_ID, orgId)
                .header(HEADER_CLIENT_SDK_VERSION, "xmed-1.28.0")
                .header(HEADER_PLATFORM, "android")
                .build()
        )
    }

    // The app key has the form "<org>-<app>[-android]"
    private fun getOrgAppHeaders(appKey: String): Pair<String, String> {
        // Every "-android" is removed, then the key is split at its first dash only, so
        // "org1-app-x-android" gives org "org1" and app "app-x"; a key with no dash puts the whole
        // key in both headers.
        val values = appKey
            .replace("-android", "")
            .split("-", limit = 2)
        return Pair(values.first(), values.last())
    }
}
