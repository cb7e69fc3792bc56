package com.drabenex.xmediator.core.infrastructure.providers

import android.content.Context
import android.content.pm.PackageManager

/**
 * The version of each network adapter in the app. Each adapter declares it in the app manifest as a
 * meta-data entry named after its network class, for instance
 * `com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork` = `4.9.2.0`
 * (the SDK version followed by the adapter's own number).
 */
internal class AdapterVersionsProvider(private val context: Context) {
    var adapterVersions: Map<String, String>? = null
        private set

    fun init() {
        adapterVersions = try {
            val metaData = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            metaData?.keySet().orEmpty()
                .filter { it.startsWith(ADAPTERS_PACKAGE) }
                .associateWith { metaData.get(it).toString() }
        } catch (e: Exception) {
            null
        }
    }

    private companion object {
        const val ADAPTERS_PACKAGE = "com.drabenex.xmediator.mediation."
    }
}
