/*
 * Joins stack frames with " | " so that a whole stack trace fits on a single line.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common

fun Array<StackTraceElement>.toSingleLineString(): String = joinToString(separator = " | ")
