/*
 * Implements HealthCheckRepository by forwarding each call to EventDao and catching any Exception,
 * which is logged under the HealthTracker tag and not rethrown. A failed write or delete therefore
 * has no effect, and a failed count returns null, which callers must tell apart from a real count.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import android.util.Log
import com.drabenex.xmediator.healthcheck.domain.HealthCheckRepository

internal class HealthCheckRoomRepository(
    healthCheckDatabase: HealthCheckDatabase,
) : HealthCheckRepository {
    /**
     * The DAO is fetched once, at construction, and reused for every call.
     */
    private val eventDao = healthCheckDatabase.eventDao()

    override suspend fun addEvent(event: Event) {
        try {
            eventDao.addEvent(event)
        } catch (ex: Exception) {
            Log.e(
                "HealthTracker",
                "Error adding event",
                ex
            )
        }
    }

    override suspend fun getEventCountByType(eventType: Int): Int? {
        return try {
            eventDao.getEventCountByType(eventType)
        } catch (ex: Exception) {
            Log.e(
                "HealthTracker",
                "Error getting event count by type",
                ex
            )
            null
        }
    }

    override suspend fun deleteOutdatedEvents(epochLimit: Long, type: Int) {
        try {
            eventDao.deleteOutdatedEvents(epochLimit, type)
        } catch (ex: Exception) {
            Log.e(
                "HealthTracker",
                "Error deleting outdated events",
                ex
            )
        }
    }
}
