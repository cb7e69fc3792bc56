/*
 * A key paired with a value that may be absent.
 */
package com.drabenex.xmediator.healthcheck.domain

internal data class ExternalProperty(
    val key: String,
    val value: String?
)
