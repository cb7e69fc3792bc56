/*
 * Wraps a lazy log message and appends the name of the thread that evaluates it.
 */
package com.drabenex.xmediator.core.domain.buffer

internal class AdBufferServiceDefaultLogClosure(private val message: () -> String) : () -> String {
    /**
     * The thread name is read on each call, not at construction.
     */
    override fun invoke() = "${message()} working in thread ${Thread.currentThread().name}"
}
