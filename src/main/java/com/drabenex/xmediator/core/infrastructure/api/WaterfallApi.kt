/*
 * Declares a Retrofit endpoint that POSTs a waterfall request body and suspends until the HTTP
 * response arrives.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface WaterfallApi {
    /**
     * Returning Response instead of the bare DTO lets callers check status codes and error bodies
     * rather than catching exceptions for non-2xx replies.
     */
    @POST("xmediator/waterfall")
    @Headers("X-Api-Version: 3")
    suspend fun find(
        @Body waterfallRequestDTO: WaterfallRequestDTO
    ): Response<WaterfallResponseDTO>
}
