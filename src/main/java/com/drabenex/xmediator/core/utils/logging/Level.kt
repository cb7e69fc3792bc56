/*
 * Log levels, each carrying the android.util.Log priority that LocalLoggingAppender passes to
 * Log.println.
 */
package com.drabenex.xmediator.core.utils.logging

enum class Level(internal val priority: Int) {
    DEBUG(android.util.Log.DEBUG),
    INFO(android.util.Log.INFO),
    WARN(android.util.Log.WARN),
    ERROR(android.util.Log.ERROR),
}
