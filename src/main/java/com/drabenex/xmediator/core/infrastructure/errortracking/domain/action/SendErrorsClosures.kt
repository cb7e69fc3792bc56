/*
 * Holds function objects used while sending error reports. Three build log text only when invoked,
 * from a message or from an exception's message and stack frames. One suspending call posts a
 * report DTO through SendErrors' errorReportsApi and returns the Retrofit response.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportDto
import retrofit2.Response

internal class SendErrorsSendToRemoteLoggerClosure(private val message: String) : () -> String {
    override fun invoke(): String = message
}

internal class SendErrorsRetryErrorClosure(private val e: Exception) : () -> String {
    override fun invoke(): String = "Error: ${e.message}"
}

internal class SendErrorsRetryStacktraceClosure(private val e: Exception) : () -> String {
    /**
     * Prints one stack frame per line.
     */
    override fun invoke(): String = "Stacktrace: ${e.stackTrace.joinToString("\n")}"
}

internal class SendErrorsNotifyErrorReportClosure(
    private val sendErrors: SendErrors,
    private val dto: ErrorReportDto
) : suspend () -> Response<Unit> {
    override suspend fun invoke(): Response<Unit> = sendErrors.errorReportsApi.report(dto)
}
