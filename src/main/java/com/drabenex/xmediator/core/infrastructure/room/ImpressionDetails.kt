/*
 * Room projection of an impressions_details row, filled by column name and returned by the DAO's
 * last-impressions query.
 */
package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.ColumnInfo

data class ImpressionDetails(
    @ColumnInfo(name = "placement_id") val placementId: String,
    @ColumnInfo(name = "session_counter") val sessionCounter: Long,
    @ColumnInfo(name = "time_to_show") val timeToShow: Long,
    val type: String,
    val timestamp: Long,
)
