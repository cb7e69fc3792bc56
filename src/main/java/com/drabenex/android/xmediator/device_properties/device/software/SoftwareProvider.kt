/*
 * Reports the OS release and API level at every level, the app's package, version and language
 * from MEDIUM, and the default time zone id and build fingerprint at HIGH. Package and version are
 * captured in initialize and cleared in close, so outside that span they report empty strings. The
 * other values are read from Build or the current defaults on each call.
 */
package com.drabenex.android.xmediator.device_properties.device.software

import android.app.Application
import android.os.Build
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key
import java.util.Locale
import java.util.TimeZone

// The OS and the app that embeds the SDK
public class SoftwareProvider(
    private val infoLevel: InfoLevel = InfoLevel.HIGH
) : PropertyProvider {

    private var packageName: String? = null
    private var appVersion: String? = null

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any> {
        // UNSET falls back to the constructor's level.
        val currentLevel = if (infoLevel == InfoLevel.UNSET) this.infoLevel else infoLevel
        return getLowSoftwareInfo() +
                getMediumSoftwareInfo(currentLevel) +
                getHighSoftwareInfo(currentLevel)
    }

    override fun initialize(application: Application) {
        packageName = application.packageName
        // Any exception from the package lookup, or a null versionName, leaves the version null,
        // which is later reported as an empty string.
        appVersion = runCatching {
            application.packageManager.getPackageInfo(application.packageName, 0).versionName
        }.getOrNull()
    }

    override fun close() {
        packageName = null
        appVersion = null
    }

    private fun getHighSoftwareInfo(currentLevel: InfoLevel): Map<String, Any> {
        return if (currentLevel >= InfoLevel.HIGH) {
            mapOf(
                key(Key.SOFTWARE_TIMEZONE) to TimeZone.getDefault().id,
                key(Key.SOFTWARE_FINGERPRINT) to Build.FINGERPRINT,
            )
        } else emptyMap()
    }

    private fun getMediumSoftwareInfo(currentLevel: InfoLevel): Map<String, Any> {
        return if (currentLevel >= InfoLevel.MEDIUM) {
            mapOf(
                key(Key.SOFTWARE_APP_PACKAGE) to packageName.orEmpty(),
                key(Key.SOFTWARE_APP_VERSION) to appVersion.orEmpty(),
                key(Key.SOFTWARE_LANGUAGE) to Locale.getDefault().language,
            )
        } else emptyMap()
    }

    private fun getLowSoftwareInfo(): Map<String, Any> {
        return mapOf(
            key(Key.SOFTWARE_OS_VERSION) to Build.VERSION.RELEASE,
            key(Key.SOFTWARE_API_LEVEL) to Build.VERSION.SDK_INT,
        )
    }
}
