package com.drabenex.xmediator.core.utils.logging

/**
 * A destination of the SDK logs.
 */
interface LoggingAppender {
    fun append(level: Level, category: Category, message: String, metadata: Metadata?)
}
