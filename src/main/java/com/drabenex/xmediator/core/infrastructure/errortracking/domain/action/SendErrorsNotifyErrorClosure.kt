/*
 * Turns one captured ErrorReport into a request and delivers it, reading the current session, app,
 * SDK, app status, user properties, device and consent state from the shared SendErrors object.
 * The class is itself a suspending function value returning a Retrofit Response, so it runs only
 * when invoked. Each invocation takes a fresh snapshot of that state.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

import com.drabenex.xmediator.core.infrastructure.dto.AppStatusDTO
import com.drabenex.xmediator.core.infrastructure.dto.ConsentInformationDto
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDTO
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto
import com.drabenex.xmediator.core.infrastructure.dto.toAppInfoDto
import com.drabenex.xmediator.core.infrastructure.dto.toSdkInfoDto
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorDetailsDto
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportDto
import com.drabenex.xmediator.core.utils.XMediatorToggles

import retrofit2.Response

// Builds the error report payload and sends it, going through retry when that toggle is on.
internal class SendErrorsNotifyErrorClosure(
    private val sendErrors: SendErrors,
    private val errorReport: ErrorReport
) : suspend () -> Response<Unit> {

    override suspend fun invoke(): Response<Unit> {
        // The payload is built once per invocation, before any sending, so every retry attempt
        // below sends this same snapshot rather than re-reading the providers.
        val dto = ErrorReportDto(
            sessionId = sendErrors.sessionParamsRepository.sessionId,
            app = sendErrors.appDetails.toAppInfoDto(),
            sdk = sendErrors.appDetails.toSdkInfoDto(),
            appStatus = AppStatusDTO.from(sendErrors.appStatusProvider.get()),
            userProperties = UserPropertiesDto.from(sendErrors.userPropertiesService.getAllProperties()),
            test = sendErrors.test,
            verbose = sendErrors.verbose,
            device = DeviceDTO.from(sendErrors.deviceProvider.get()),
            errorDetails = ErrorDetailsDto.from(errorReport),
            consentInformation = ConsentInformationDto.from(sendErrors.consentRepository.get())
        )
        // With the toggle on, the dto is wrapped in a second closure and passed to retry with
        // times = 3, so retry repeats only the network call. With it off, report is called exactly
        // once and its Response is returned as is.
        return if (XMediatorToggles.isSendReportsRetryEnabled) sendErrors.retry(times = 3, block = SendErrorsNotifyErrorReportClosure(sendErrors, dto)) else sendErrors.errorReportsApi.report(dto)
    }
}
