/*
 * Adds a LocalLoggingAppender to XMediatorLogger when local logs are enabled: init reads the
 * stored flag, and update first saves new settings from the init response.
 */
package com.drabenex.xmediator.core.domain.logger

import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettings
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.appenders.LocalLoggingAppender

internal class DefaultLocalLogsService(
    private val testDeviceSettingsRepository: TestDeviceSettingsRepository
) : LocalLogsService {

    override suspend fun init() {
        // This reads the flag that an earlier update call saved, so logging can start before a
        // fresh init response arrives.
        val localLogsEnabled = testDeviceSettingsRepository.areLocalLogsEnabled()
        if (localLogsEnabled) {
            XMediatorLogger.addLoggingAppender(LocalLoggingAppender())
        }
    }

    override suspend fun update(initResponse: InitResponse) {
        val settings =
            TestDeviceSettings(
                isTestDevice = initResponse.isTestDevice || XMediatorToggles.forceTestDevice,
                enableLocalLogs = initResponse.enableLocalLogs
            )
        // The settings are saved before the check, so a later init sees the same flag.
        testDeviceSettingsRepository.save(settings)
        if (settings.enableLocalLogs) {
            XMediatorLogger.addLoggingAppender(LocalLoggingAppender())
        }
    }
}
