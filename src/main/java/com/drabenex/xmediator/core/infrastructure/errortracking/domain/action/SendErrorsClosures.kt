package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportDto
import retrofit2.Response

internal class SendErrorsSendToRemoteLoggerClosure2(private val message: String) : () -> String {
    override fun invoke(): String = message
}

internal class SendErrorsRetryClosure2x1(private val e: Exception) : () -> String {
    override fun invoke(): String = "Error: ${e.message}"
}

internal class SendErrorsRetryClosure2x2(private val e: Exception) : () -> String {
    override fun invoke(): String = "Stacktrace: ${e.stackTrace.joinToString("\n")}"
}

internal class SendErrorsNotifyErrorClosure2x1x1(
    private val sendErrors: SendErrors,
    private val dto: ErrorReportDto
) : suspend () -> Response<Unit> {
    override suspend fun invoke(): Response<Unit> = sendErrors.errorReportsApi.report(dto)
}
