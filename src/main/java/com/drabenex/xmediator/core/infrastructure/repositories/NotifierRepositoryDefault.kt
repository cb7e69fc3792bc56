/*
 * Sends a tracking event to the notifier endpoint and reports the outcome as an Either of
 * HttpError or Unit. The domain event becomes its wire name via eventName, the payload becomes a
 * NotificationPayloadDto, and the API call runs inside handleRequest.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.tracking.Event
import com.drabenex.xmediator.core.domain.tracking.NotificationPayload
import com.drabenex.xmediator.core.domain.tracking.NotifierRepository
import com.drabenex.xmediator.core.infrastructure.api.NotifierApi
import com.drabenex.xmediator.core.infrastructure.dto.NotificationPayloadDto
import com.drabenex.xmediator.core.infrastructure.dto.eventName
import com.drabenex.xmediator.core.utils.handleRequest

internal class NotifierRepositoryDefault(
    private val notifierApi: NotifierApi,
) : NotifierRepository {
    /**
     * No response body is read, so success carries only Unit.
     */
    override suspend fun notify(
        event: Event,
        payload: NotificationPayload,
    ): Either<HttpError, Unit> = handleRequest { notifierApi.notify(event.eventName(), NotificationPayloadDto.from(payload)) }
}
