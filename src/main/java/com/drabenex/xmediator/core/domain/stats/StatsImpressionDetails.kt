/*
 * Immutable value holding one impression's placement, ad type and time to show.
 */
package com.drabenex.xmediator.core.domain.stats

data class StatsImpressionDetails(
    val placementId: String,
    val adType: String,
    val timeToShow: Long,
)
