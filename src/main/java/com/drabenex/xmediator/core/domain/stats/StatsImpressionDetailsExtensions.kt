/*
 * Converts a stats impression record into the Room entity that persists it.
 */
@file:JvmName("StatsImpressionDetailsKt")

package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.infrastructure.room.ImpressionDetailsEntity

/**
 * Timestamp and session come from the caller, not from the record itself.
 */
fun StatsImpressionDetails.toImpressionDetailsEntity(timestamp: Long, sessionCounter: Long): ImpressionDetailsEntity =
    ImpressionDetailsEntity(
        placementId = placementId,
        session = sessionCounter,
        timeToShow = timeToShow,
        adType = adType,
        timestamp = timestamp,
    )
