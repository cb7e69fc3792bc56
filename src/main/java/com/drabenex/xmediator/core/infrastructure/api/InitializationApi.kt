/*
 * Declares the Retrofit POST to xmediator/init with API version 3, returning the raw Response so
 * callers read the status themselves. Also adds the CIRCUIT-BREAKER logging category.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.InitResponseDTO
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import com.drabenex.xmediator.core.utils.logging.Category
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface InitializationApi {
    @POST("xmediator/init")
    @Headers("X-Api-Version: 3")
    suspend fun init(@Body request: InitializationRequestDTO): Response<InitResponseDTO>
}

/**
 * Built once, so every read of Category.circuitBreaker returns this same instance.
 */
private val circuitBreakerCategory = Category("CIRCUIT-BREAKER")

internal val Category.Companion.circuitBreaker: Category
    get() = circuitBreakerCategory
