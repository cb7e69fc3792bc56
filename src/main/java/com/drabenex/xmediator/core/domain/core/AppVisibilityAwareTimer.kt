/*
 * Runs a one-shot countdown that fires a callback after a given time but stops counting while the
 * app is in the background. The constructor subscribes to the visibility flow in the given scope,
 * so Foreground calls resume and Background calls pause. schedule starts a coroutine that
 * subtracts interval from remainingTime after each delay. pause cancels that coroutine but keeps
 * the remaining time and saved callback, so resume can restart with what is left. cancel clears
 * both, so a later resume does nothing.
 */
package com.drabenex.xmediator.core.domain.core

import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class AppVisibilityAwareTimer(
    private val coroutineScope: CoroutineScope,
    private val interval: Long = 200L,
    private val taskName: String,
    private val uuid: String,
    appVisibilityState: AppVisibilityState = AppVisibilityState(),
) {
    private var job: Job? = null

    private var savedCallback: (() -> Unit)? = null

    var remainingTime: AtomicLong
        private set

    private var resumed: Boolean

    init {
        appVisibilityState.appVisibilityFlow
            .onEach {
                when (it) {
                    AppVisibility.Foreground -> resume()
                    AppVisibility.Background -> pause()
                    else -> {}
                }
            }.launchIn(coroutineScope)
        remainingTime = AtomicLong(0)
        resumed = true
    }

    fun schedule(time: Long, callback: () -> Unit) {
        // Any earlier countdown is dropped, so only the latest schedule call can fire.
        job?.cancel()
        remainingTime.set(time)
        savedCallback = callback

        // While paused, only the time and callback are stored, and resume starts the countdown
        // later.
        if (resumed) {
            log { "Scheduling $taskName in $time ms" }
            job = coroutineScope.launch {
                // Counts down in interval steps so a pause keeps the remaining time
                while (remainingTime.get() > 0) {
                    // Time is deducted in whole steps. For example, 450 ms with the default 200 ms
                    // interval fires after three steps, about 600 ms. A pause during a delay skips
                    // that step's subtraction.
                    delay(interval)
                    remainingTime.addAndGet(-interval)
                }
                log { "$taskName has finished" }
                callback()
                cancel()
            }
        }
    }

    fun pause() {
        log { "$taskName is now paused" }
        resumed = false
        job?.cancel()
    }

    fun cancel() {
        savedCallback = null
        remainingTime.set(0)
        if (job?.isActive == true) {
            log { "$taskName has been stopped" }
            job?.cancel()
        }
    }

    fun resume() {
        log { "$taskName is now resumed" }
        resumed = true
        // A countdown that is still running is left alone, so resuming never starts a second one.
        if (job?.isActive == true) return
        savedCallback?.let {
            schedule(remainingTime.get(), it)
        }
    }

    private fun log(message: () -> String) {
        XMediatorLogger.debug(Category.banner) { "($uuid) ${message()}" }
    }
}
