package com.drabenex.xmediator.core.infrastructure.room

data class ImpressionDetails(
    val placementId: String,
    val sessionCounter: Long,
    val timeToShow: Long,
    val type: String,
    val timestamp: Long,
)
