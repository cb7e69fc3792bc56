package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.Either

/**
 * Reports the events of one loaded ad to the backend.
 */
internal interface AdNotifier {
    fun onLoad()

    fun onShow()

    fun notifyImpression()

    fun notifyImpressionError(showError: ShowError)

    fun notifyClick()

    fun notifyEarnedReward()

    fun notifyClose()
}

internal enum class Event {
    MatchedRequest, UnmatchedRequest, Impression, ImpressionError, Click, EarnedReward, Closed
}

internal interface NotifierRepository {
    suspend fun notify(event: Event, payload: NotificationPayload): Either<HttpError, Unit>
}

data class TestDeviceSettings(
    val isTestDevice: Boolean,
    val enableLocalLogs: Boolean,
)

/**
 * The test-device settings the backend sent, kept across launches.
 */
interface TestDeviceSettingsRepository {
    suspend fun areLocalLogsEnabled(): Boolean

    suspend fun isTestDevice(): Boolean

    suspend fun save(settings: TestDeviceSettings)
}

/**
 * The SDK's own id of this app install (XIFA).
 */
interface XIfaProvider {
    suspend fun provide(): String
}
