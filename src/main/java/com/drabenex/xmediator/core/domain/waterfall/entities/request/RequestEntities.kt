package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.tracking.Device

enum class AdType(val value: String, val longName: String) {
    BANNER("banner", "Banner"),
    INTERSTITIAL("interstitial", "Interstitial"),
    REWARDED("rewarded", "Rewarded");

    companion object {
        fun parse(value: String): AdType? = values().find { it.value.equals(value, ignoreCase = true) }
    }
}

/**
 * Whether the app is in the foreground or the background.
 */
data class AppStatus(val visibility: String)

interface AppStatusProvider {
    suspend fun get(): AppStatus
}

interface DeviceProvider {
    suspend fun get(): Device
}

// An instance may set its own impression timeout (ms) in its params
fun WaterfallAdapterConfiguration?.getImpressionTimeout(): Long? =
    (this?.params?.get("impression_timeout") as? Number)?.toLong()
