/*
 * Writes each log line to Logcat under the fixed tag [XMediator], with the category in brackets
 * before the message. The level maps to its Log priority, and metadata is not printed.
 */
package com.drabenex.xmediator.core.utils.logging.appenders

import android.util.Log
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.LoggingAppender
import com.drabenex.xmediator.core.utils.logging.Metadata

/**
 * Prints the logs on Logcat.
 */
class LocalLoggingAppender : LoggingAppender {
    override fun append(level: Level, category: Category, message: String, metadata: Metadata?) {
        Log.println(level.priority, "[XMediator]", "[${category.value}] $message")
    }
}
