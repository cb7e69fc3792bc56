/*
 * Wraps a millisecond count and converts it to Kotlin's Duration; data class equality compares the
 * count, so Duration(0L) equals ZERO.
 */
package com.drabenex.xmediator.core.domain.core

import kotlin.time.Duration.Companion.milliseconds

/**
 * A length of time, in milliseconds.
 */
data class Duration(private val milliseconds: Long) {

    fun inMilliseconds(): Long = milliseconds

    fun toKotlinDuration(): kotlin.time.Duration = milliseconds.milliseconds

    companion object {
        val ZERO = Duration(0L)

        fun fromMilliseconds(milliseconds: Long) = Duration(milliseconds)
    }
}
