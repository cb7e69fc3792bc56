/*
 * Gives a series of steps one shared time budget measured from construction, and fails each step
 * with a timeout error once the budget is spent.
 */
package com.drabenex.xmediator.core.domain.core

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs steps within one shared time budget that starts when the control is created.
 */
class TimeControl(private val timeout: Duration, private val timeProvider: TimeProvider) {
    private val startTime = timeProvider.nowInMilliseconds()

    suspend fun <T> run(
        timeoutError: AdapterLoadError = AdapterLoadError.Timeout,
        block: suspend () -> Either<AdapterLoadError, T>,
    ): Either<AdapterLoadError, T> {
        // Example: with a 1000 ms timeout and 700 ms elapsed, this block gets 300 ms; at 1000 ms
        // or more it fails without running.
        val remaining = timeout.inMilliseconds() - elapsedTime().inMilliseconds()
        if (remaining <= 0) return timeoutError.error()
        // withTimeoutOrNull returns null when the time runs out, and that null becomes the timeout
        // error.
        return withTimeoutOrNull(remaining) { block() } ?: timeoutError.error()
    }

    fun elapsedTime(): Duration = Duration(timeProvider.nowInMilliseconds() - startTime)
}
