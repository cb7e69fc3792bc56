/*
 * Builds the map from one ActivityManager.MemoryInfo snapshot and the JVM Runtime. Total and
 * available device memory appear at every level, the low-memory flag and threshold from MEDIUM,
 * and this app's heap maximum and use at HIGH. initialize fetches the ActivityManager and close
 * drops it. Without it the snapshot is never filled, so the MemoryInfo entries report the values
 * of a freshly constructed object.
 */
package com.drabenex.android.xmediator.device_properties.device.memory

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key

// Sizes in bytes, read when the map is asked for
public class MemoryProvider(
    private val infoLevel: InfoLevel = InfoLevel.HIGH
) : PropertyProvider {

    private var activityManager: ActivityManager? = null

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any> {
        val currentLevel = if (infoLevel == InfoLevel.UNSET) this.infoLevel else infoLevel
        // One snapshot feeds both the LOW and MEDIUM entries, so they come from the same read.
        val memoryInfo = ActivityManager.MemoryInfo().also { info -> activityManager?.getMemoryInfo(info) }
        return getLowMemoryInfo(memoryInfo) +
                getMediumMemoryInfo(currentLevel, memoryInfo) +
                getHighMemoryInfo(currentLevel)
    }

    override fun initialize(application: Application) {
        // as? yields null instead of throwing when the service is missing or of another type.
        activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    }

    override fun close() {
        activityManager = null
    }

    private fun getHighMemoryInfo(currentLevel: InfoLevel): Map<String, Any> {
        val runtime = Runtime.getRuntime()
        return if (currentLevel >= InfoLevel.HIGH) {
            mapOf(
                key(Key.MEMORY_APP_MAX_HEAP) to runtime.maxMemory(),
                key(Key.MEMORY_APP_USED_HEAP) to runtime.totalMemory() - runtime.freeMemory(),
            )
        } else emptyMap()
    }

    private fun getMediumMemoryInfo(currentLevel: InfoLevel, memoryInfo: ActivityManager.MemoryInfo): Map<String, Any> {
        return if (currentLevel >= InfoLevel.MEDIUM) {
            mapOf(
                key(Key.MEMORY_LOW) to memoryInfo.lowMemory,
                key(Key.MEMORY_THRESHOLD) to memoryInfo.threshold,
            )
        } else emptyMap()
    }

    private fun getLowMemoryInfo(memoryInfo: ActivityManager.MemoryInfo): Map<String, Any> {
        return mapOf(
            key(Key.MEMORY_TOTAL) to memoryInfo.totalMem,
            key(Key.MEMORY_AVAILABLE) to memoryInfo.availMem,
        )
    }
}
