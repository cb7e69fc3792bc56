/*
 * Country and user id that XMediatorLogger passes along with each log line.
 */
package com.drabenex.xmediator.core.utils.logging

data class Metadata(
    val country: String,
    val userId: String,
)
