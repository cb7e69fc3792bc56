/*
 * Reports app visibility at every level and, from MEDIUM up, the whole seconds since initialize.
 * initialize stamps SystemClock.elapsedRealtime and close clears it, so before the first
 * initialize or after close the seconds entry is left out.
 */
package com.drabenex.android.xmediator.device_properties.device.lifecycle

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key

// Whether the app is in the foreground, and how long ago the properties were initialized
public class LifecycleProvider(
    private val infoLevel: InfoLevel = InfoLevel.HIGH
) : PropertyProvider {

    private var startTimeInMilliseconds: Long? = null

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any> {
        // UNSET falls back to the level given at construction, which is HIGH by default.
        val currentLevel = if (infoLevel == InfoLevel.UNSET) this.infoLevel else infoLevel
        return getLowLifecycleInfo() +
                getMediumLifecycleInfo(currentLevel)
    }

    override fun initialize(application: Application) {
        startTimeInMilliseconds = SystemClock.elapsedRealtime()
    }

    override fun close() {
        startTimeInMilliseconds = null
    }

    private fun getMediumLifecycleInfo(currentLevel: InfoLevel): Map<String, Any> {
        // Copied into a local because a var property cannot be smart-cast, and so the null check
        // and the subtraction see the same value.
        val startTime = startTimeInMilliseconds
        return if (currentLevel >= InfoLevel.MEDIUM && startTime != null) {
            // Integer division truncates, so a start 2,999 ms ago gives 2.
            mapOf(key(Key.LIFECYCLE_SECONDS_SINCE_START) to (SystemClock.elapsedRealtime() - startTime) / 1000)
        } else emptyMap()
    }

    private fun getLowLifecycleInfo(): Map<String, Any> {
        // STARTED or RESUMED counts as foreground; any lower state, such as CREATED, counts as
        // background.
        val state = ProcessLifecycleOwner.get().lifecycle.currentState
        return mapOf(
            key(Key.LIFECYCLE_APP_VISIBILITY) to
                    if (state.isAtLeast(Lifecycle.State.STARTED)) VISIBILITY_FOREGROUND else VISIBILITY_BACKGROUND
        )
    }

    public companion object {
        public const val VISIBILITY_FOREGROUND: String = "foreground"
        public const val VISIBILITY_BACKGROUND: String = "background"
    }
}
