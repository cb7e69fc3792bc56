/*
 * Reports device hardware details as a map of keys to values, tiered by info level. Manufacturer,
 * model and brand are always included, and display density, pixel size and orientation are added
 * at MEDIUM or above. Build details such as device, board and hardware are added at HIGH or above.
 * Display values come from the Resources captured by initialize and cleared by close, and fall
 * back to zeros and portrait while no Resources are held.
 */
package com.drabenex.android.xmediator.device_properties.device.hardware

import android.app.Application
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key

public class HardwareProvider(
    private val infoLevel: InfoLevel = InfoLevel.HIGH
) : PropertyProvider {

    private var resources: Resources? = null

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any> {
        val currentLevel = if (infoLevel == InfoLevel.UNSET) this.infoLevel else infoLevel
        // Later maps win on key clashes, but the three tiers use different keys.
        return getLowHardwareInfo() +
                getMediumHardwareInfo(currentLevel) +
                getHighHardwareInfo(currentLevel)
    }

    override fun initialize(application: Application) {
        resources = application.resources
    }

    override fun close() {
        resources = null
    }

    private fun getHighHardwareInfo(currentLevel: InfoLevel): Map<String, Any> {
        return if (currentLevel >= InfoLevel.HIGH) {
            mapOf(
                key(Key.HARDWARE_DEVICE) to Build.DEVICE,
                key(Key.HARDWARE_BOARD) to Build.BOARD,
                key(Key.HARDWARE_TYPE) to Build.TYPE,
                key(Key.HARDWARE_TAGS) to Build.TAGS,
                key(Key.HARDWARE_HOST) to Build.HOST,
                key(Key.HARDWARE_PRODUCT) to Build.PRODUCT,
                key(Key.HARDWARE_DISPLAY) to Build.DISPLAY,
                key(Key.HARDWARE_HWD) to Build.HARDWARE,
            )
        } else emptyMap()
    }

    private fun getMediumHardwareInfo(currentLevel: InfoLevel): Map<String, Any> {
        // With no Resources, before initialize or after close, each display value is 0.
        val dpi = resources?.displayMetrics?.densityDpi ?: 0
        val pixelsHeight = resources?.displayMetrics?.heightPixels ?: 0
        val pixelsWidth = resources?.displayMetrics?.widthPixels ?: 0

        return if (currentLevel >= InfoLevel.MEDIUM) {
            mapOf(
                key(Key.HARDWARE_DENSITY_DPI) to dpi,
                key(Key.HARDWARE_PIXELS_WIDTH) to if (isPortrait(resources)) pixelsWidth else pixelsHeight,
                key(Key.HARDWARE_PIXELS_HEIGHT) to if (!isPortrait(resources)) pixelsWidth else pixelsHeight,
                key(Key.HARDWARE_ORIENTATION) to if (isPortrait(resources)) ORIENTATION_PORTRAIT else ORIENTATION_LANDSCAPE,
            )
        } else emptyMap()
    }

    private fun getLowHardwareInfo(): Map<String, Any> {
        return mapOf(
            key(Key.HARDWARE_MANUFACTURER) to Build.MANUFACTURER,
            key(Key.HARDWARE_MODEL) to Build.MODEL,
            key(Key.HARDWARE_BRAND) to Build.BRAND,
        )
    }

    /**
     * Returns true when resources is null, so a missing Resources reads as portrait. Any
     * orientation other than portrait counts as landscape.
     */
    private fun isPortrait(resources: Resources?): Boolean =
        resources?.let { it.configuration.orientation == Configuration.ORIENTATION_PORTRAIT }
            ?: true

    /**
     * String values written under the orientation key.
     */
    public companion object {
        public const val ORIENTATION_PORTRAIT: String = "portrait"
        public const val ORIENTATION_LANDSCAPE: String = "landscape"
    }
}
