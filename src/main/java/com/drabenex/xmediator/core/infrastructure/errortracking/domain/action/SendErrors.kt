/*
 * Sends stored error reports and deletes the ones that were delivered. execute starts a coroutine
 * on the injected scope that loads all reports from the repository and passes each through
 * reportError. Only reports for which reportError returns true are deleted. reportError always
 * logs the built message to the remote logger. When the API toggle is on, it also sends the report
 * over HTTP on the IO dispatcher. retry adds capped exponential backoff around a suspending block.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.consent.LocalCMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorMessageBuilder
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository.ErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.report
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportsApi
import com.drabenex.xmediator.core.utils.apiRequest
import com.drabenex.xmediator.core.utils.handleRequest
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

internal class SendErrors(
    private val scope: CoroutineScope,
    private val repository: ErrorReportsRepository,
    private val errorMessageBuilder: ErrorMessageBuilder,
    internal val errorReportsApi: ErrorReportsApi,
    internal val appDetails: AppDetails,
    internal val userPropertiesService: UserPropertiesService,
    internal val sessionParamsRepository: SessionParamsRepository,
    internal val deviceProvider: DeviceProvider,
    internal val appStatusProvider: AppStatusProvider,
    internal val test: Boolean,
    internal val verbose: Boolean,
    internal val consentRepository: LocalCMPEnrichedConsentRepository,
) {

    fun execute() {
        scope.launch {
            // filter reports every stored item before the first delete runs. A report that failed
            // to send stays in the repository for a later execute call.
            repository.findAll().filter { reportError(it) }.forEach { deleteError(it) }
        }
    }

    private suspend fun reportError(errorReport: ErrorReport): Boolean {
        sendToRemoteLogger(errorReport)
        if (XMediatorToggles.isSendReportsToApiEnabled) {
            // A Left (HttpError) maps to false. A Right maps to the Retrofit response's
            // isSuccessful, so a 500 reply also yields false and the report is kept.
            return notifyError(errorReport).fold({ false }, { it.isSuccessful })
        }

        // With the API toggle off, logging alone counts as delivery, so the report is deleted.
        return true
    }

    private suspend fun sendToRemoteLogger(errorReport: ErrorReport) {
        errorMessageBuilder.buildFor(errorReport).also {
            XMediatorLogger.error(Category.report, SendErrorsSendToRemoteLoggerClosure(it))
        }
    }

    internal suspend fun notifyError(errorReport: ErrorReport): Either<HttpError, Response<Unit>> =
        withContext(Dispatchers.IO) {
            handleRequest(SendErrorsNotifyErrorClosure(this@SendErrors, errorReport))
        }

    private fun deleteError(errorReport: ErrorReport) {
        repository.delete(errorReport)
    }

    // Runs block up to `times` times, backing off exponentially (capped at maxDelay) between failures.
    internal suspend fun <T> retry(
        times: Int,
        initialDelay: Long = 1000L,
        maxDelay: Long = 6000L,
        factor: Double = 5.0,
        block: suspend () -> T
    ): T {
        var currentDelay = initialDelay
        // Makes times minus one guarded attempts. If times is 1 or less, repeat runs zero times
        // and block runs once unguarded.
        repeat(times - 1) {
            try {
                return block()
            } catch (e: Exception) {
                XMediatorLogger.error(Category.apiRequest, SendErrorsRetryErrorClosure(e))
                XMediatorLogger.debug(Category.apiRequest, SendErrorsRetryStacktraceClosure(e))
            }
            // This line is only reached after a failed attempt, because a successful attempt has
            // already returned.
            delay(currentDelay)
            // With the defaults, the waits are 1000 ms, then 5000 ms, then 6000 ms, since 25000 is
            // capped to 6000.
            currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
        }
        // The final attempt is not caught, so its exception reaches the caller.
        return block()
    }
}
