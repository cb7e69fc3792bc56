/*
 * Holds a replaceable client factory; by default each call creates a new OkHttpClient.
 */
package com.drabenex.xmediator.core.utils.networking

import okhttp3.OkHttpClient

object OkHttpClientSupplier {

    @JvmStatic
    var okHttpClient: () -> OkHttpClient = { OkHttpClient() }
}
