package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 on insert lets Room generate the key.
 */
@Entity(tableName = "results")
data class WaterfallResultEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "placement_id") val placementId: String,
    @ColumnInfo(name = "type") val type: String,
    @ColumnInfo(name = "network") val network: String,
    @ColumnInfo(name = "ecpm") val ecpm: Float,
    @ColumnInfo(name = "latency") val latency: Long,
    @ColumnInfo(name = "success") val success: Boolean,
    @ColumnInfo(name = "time_to_show") val timeToShow: Long,
    @ColumnInfo(name = "session_counter") val sessionCounter: Long,
)

typealias WaterfallNetwork = WaterfallResultEntity

/**
 * The property names session and adType differ from their columns session_counter and type, so
 * queries must use the column names.
 */
@Entity(tableName = "impressions_details")
data class ImpressionDetailsEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "placement_id") val placementId: String,
    @ColumnInfo(name = "session_counter") val session: Long,
    @ColumnInfo(name = "time_to_show") val timeToShow: Long,
    @ColumnInfo(name = "type") val adType: String,
    @ColumnInfo(name = "timestamp") val timestamp: Long,
)
