package com.drabenex.xmediator.core.utils

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the advertising id through Google Play services' AdvertisingIdClient when the app has it, or "".
 */
class AdvertisingIdRetriever {
    suspend fun retrieveAdvertisingId(context: Context): String = withContext(Dispatchers.IO) {
        try {
            val info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                .getMethod("getAdvertisingIdInfo", Context::class.java)
                .invoke(null, context)
            info?.javaClass?.getMethod("getId")?.invoke(info) as? String ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
