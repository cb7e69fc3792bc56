/*
 * Storage for health-check events, with event types passed as the Int stored in Event.type.
 */
package com.drabenex.xmediator.healthcheck.domain

import com.drabenex.xmediator.healthcheck.infrastructure.database.Event

internal interface HealthCheckRepository {
    suspend fun addEvent(event: Event)

    suspend fun getEventCountByType(eventType: Int): Int?

    suspend fun deleteOutdatedEvents(epochLimit: Long, type: Int)
}
