/*
 * Room access to the events table.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface EventDao {
    @Insert
    suspend fun addEvent(event: Event)

    @Query("SELECT COUNT(*) FROM events WHERE type = :eventType")
    suspend fun getEventCountByType(eventType: Int): Int

    /**
     * The comparison is strictly less than, so an event stamped exactly at epochLimit is kept, and
     * other types are never touched.
     */
    @Query("DELETE FROM events WHERE type = :type AND time_in_milliseconds < :epochLimit")
    suspend fun deleteOutdatedEvents(epochLimit: Long, type: Int)
}
