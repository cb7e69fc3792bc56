/*
 * A Room row for one health-check event: its type, when it happened in milliseconds, and optional
 * data.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

// type is an EventType ordinal
@Entity(tableName = "events")
internal data class Event(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Long = 0,
    @ColumnInfo(name = "type") val type: Int,
    @ColumnInfo(name = "time_in_milliseconds") val timeInMilliseconds: Long,
    @ColumnInfo(name = "data") val data: String? = null
) {
    @Ignore
    constructor(eventType: Int, eventData: String?, dateInMilliseconds: Long) : this(
        type = eventType,
        timeInMilliseconds = dateInMilliseconds,
        data = eventData
    )
}
