/*
 * Declares the Retrofit endpoint that posts waterfall event notifications, with the EventName
 * constants supplying the URL path segment.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.NotificationPayloadDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

internal interface NotifierApi {

    companion object EventName {
        const val CLICK = "click"
        const val CLOSED = "closed"
        const val EARNED_REWARD = "earned-reward"
        const val IMPRESSION = "impression"
        const val IMPRESSION_ERROR = "impression-error"
        const val MATCHED_REQUEST = "matched-request"
        const val UNMATCHED_REQUEST = "unmatched-request"
    }

    /**
     * For example, CLICK posts to xmediator/waterfall/click. Returning Response means non-2xx
     * statuses arrive as a Response, not an exception.
     */
    @POST("xmediator/waterfall/{eventName}")
    @Headers("X-Api-Version: 3")
    suspend fun notify(
        @Path("eventName") eventName: String,
        @Body payload: NotificationPayloadDto
    ): Response<Unit>
}
