/*
 * Pairs the init timeout with the auction timeout, both as Long values.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

internal data class InitParams(
    val initTimeout: Long,
    val auctionTimeout: Long
)
