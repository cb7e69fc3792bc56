/*
 * Holds one error report as it is stored and sent; its nullable fields are left out when it is
 * written to JSON.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.model

data class ErrorReport(
    val id: String,
    val type: String,
    val subtype: String?,
    val timestamp: Long,
    val component: String?,
    val message: String?,
    val threadCount: Int?,
    val stackTrace: String?,
    val activeToggles: Set<String>
)
