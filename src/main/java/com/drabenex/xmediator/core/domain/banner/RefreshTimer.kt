/*
 * Counts down a refresh interval in a coroutine that advances only while the view is shown and the
 * timer is not paused, then calls every subscriber once. Subscribers are one-shot: completion
 * empties the list, so each run needs fresh subscriptions. cancel stops the countdown and drops
 * the subscribers, while forceCompletion ends an active countdown at once and calls them.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * A timer that counts down only while the banner's view is shown and the timer is not paused; when it ends
 * (or is forced to) it calls every subscriber.
 */
internal interface RefreshTimer {
    fun schedule(interval: Long)

    fun subscribe(callback: () -> Unit)

    fun cancel()

    fun pause()

    fun resume()

    fun forceCompletion()
}

internal class DefaultRefreshTimer(
    coroutineContext: CoroutineContext,
    private val timerName: String,
    private val placementId: String,
    private val viewVisibility: StateFlow<ViewVisibility>,
) : RefreshTimer {
    private val scope = CoroutineScope(coroutineContext)
    private val subscribers = CopyOnWriteArrayList<() -> Unit>()
    /**
     * Starts true, so a new timer counts down as soon as the view is shown.
     */
    private val running = MutableStateFlow(true)
    private var job: Job? = null

    override fun schedule(interval: Long) {
        // Scheduling again replaces any running countdown instead of running two at once.
        job?.cancel()
        log { "Scheduling $timerName in $interval ms" }
        job = scope.launch {
            var remaining = interval
            while (remaining > 0) {
                // Suspends until the view is Shown and running is true, so remaining time does not
                // drop while the view is hidden or the timer is paused. The check happens only
                // before each tick, so a pause during a tick still lets that tick count.
                combine(viewVisibility, running) { visibility, running -> visibility == ViewVisibility.Shown && running }.first { it }
                delay(minOf(TICK, remaining))
                // Time is counted in TICK steps; for example, 500 ms runs as delays of 200, 200
                // and 100, and remaining ends at -100, which ends the loop.
                remaining -= TICK
            }
            complete()
        }
    }

    override fun subscribe(callback: () -> Unit) {
        subscribers.add(callback)
    }

    override fun cancel() {
        job?.cancel()
        subscribers.clear()
    }

    override fun pause() {
        running.value = false
    }

    override fun resume() {
        running.value = true
    }

    override fun forceCompletion() {
        // Does nothing when no countdown is active, so one run never calls its subscribers twice.
        if (job?.isActive == true) {
            job?.cancel()
            complete()
        }
    }

    // Every subscriber is called, even when one of them cancels this timer
    private fun complete() {
        log { "Executing $timerName" }
        val callbacks = subscribers.toList()
        // The list is cleared before the calls, so a callback that subscribes again waits for the
        // next run.
        subscribers.clear()
        callbacks.forEach { it() }
    }

    private fun log(message: () -> String) {
        XMediatorLogger.debug(Category.banner) { "($placementId) ${message()}" }
    }

    private companion object {
        const val TICK = 200L
    }
}
