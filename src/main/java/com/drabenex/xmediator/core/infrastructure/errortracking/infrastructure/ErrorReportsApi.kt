/*
 * Declares the Retrofit POST that sends one ErrorReportDto to xmediator/error-report with API
 * version 3; the reply body is typed Unit, so only the Response status carries information.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface ErrorReportsApi {

    @POST("xmediator/error-report")
    @Headers("X-Api-Version: 3")
    suspend fun report(@Body errorReport: ErrorReportDto): Response<Unit>
}
