/*
 * Keeps device-level SDK settings in private SharedPreferences files. The test-device flags both
 * read as false until save writes them. The XIFA id is made on the first request and reused after
 * that.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import android.content.Context
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettings
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import java.util.UUID

internal class SharedPreferencesTestDeviceSettingsRepository(context: Context) : TestDeviceSettingsRepository {
    private val preferences = context.getSharedPreferences("xmediator_test_device", Context.MODE_PRIVATE)

    override suspend fun areLocalLogsEnabled(): Boolean = preferences.getBoolean(ENABLE_LOCAL_LOGS, false)

    override suspend fun isTestDevice(): Boolean = preferences.getBoolean(IS_TEST_DEVICE, false)

    /**
     * Both flags go in one edit. apply updates memory at once and writes to disk in the
     * background.
     */
    override suspend fun save(settings: TestDeviceSettings) {
        preferences.edit()
            .putBoolean(IS_TEST_DEVICE, settings.isTestDevice)
            .putBoolean(ENABLE_LOCAL_LOGS, settings.enableLocalLogs)
            .apply()
    }

    private companion object {
        const val IS_TEST_DEVICE = "is_test_device"
        const val ENABLE_LOCAL_LOGS = "enable_local_logs"
    }
}

/**
 * The XIFA: a random id made at the first start and kept for the life of the install.
 */
internal class SharedPreferencesXIfaProvider(context: Context) : XIfaProvider {
    private val preferences = context.getSharedPreferences("xmediator_xifa", Context.MODE_PRIVATE)

    /**
     * synchronized makes the read-then-create step atomic on this instance. Two concurrent first
     * calls therefore return the same id instead of each writing its own.
     */
    override suspend fun provide(): String = synchronized(this) {
        preferences.getString(KEY, null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(KEY, it).apply()
        }
    }

    private companion object {
        const val KEY = "xifa"
    }
}
