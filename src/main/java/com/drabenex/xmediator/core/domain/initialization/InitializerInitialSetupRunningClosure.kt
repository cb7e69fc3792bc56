/*
 * Builds the startup log line on demand, showing the SDK version, the app key, the app version
 * read from DIComponent and the client version from the init settings.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.di.DIComponent

internal class InitializerInitialSetupRunningClosure(private val appKey: String, private val initSettings: InitSettings) : () -> String {
    override fun invoke(): String = "Running XMediator 1.28.0 | AppKey: $appKey | AppVersion: ${DIComponent.appVersion} | Client version: ${initSettings.clientVersion}"
}
