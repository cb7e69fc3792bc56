/*
 * Sends each log message to every registered appender, with the last set Metadata attached.
 * Messages are lambdas, so the text is never built when nothing will print it.
 */
package com.drabenex.xmediator.core.utils.logging

import java.util.concurrent.CopyOnWriteArrayList

object XMediatorLogger {

    private val defaultCategory = Category("XMEDIATOR")
    /**
     * Copy-on-write, so logging can iterate over the list while appenders are added from another
     * thread.
     */
    private val appenders = CopyOnWriteArrayList<LoggingAppender>()
    private var metadata: Metadata? = null

    // One appender of each kind: a newer one replaces the previous
    fun addLoggingAppender(appender: LoggingAppender) {
        appenders.removeAll { it.javaClass == appender.javaClass }
        appenders.add(appender)
    }

    fun setMetadata(metadata: Metadata) {
        this.metadata = metadata
    }

    fun debug(category: Category = defaultCategory, message: () -> String?) = log(Level.DEBUG, category, message)

    fun info(category: Category = defaultCategory, message: () -> String?) = log(Level.INFO, category, message)

    fun warning(category: Category = defaultCategory, message: () -> String?) = log(Level.WARN, category, message)

    fun error(category: Category = defaultCategory, message: () -> String?) = log(Level.ERROR, category, message)

    internal fun log(level: Level, category: Category, message: () -> String?) {
        // With no appenders the lambda never runs. A null message is dropped, so callers can
        // return null to skip a line.
        if (appenders.isEmpty()) return
        val text = message() ?: return
        appenders.forEach { it.append(level, category, text, metadata) }
    }
}
