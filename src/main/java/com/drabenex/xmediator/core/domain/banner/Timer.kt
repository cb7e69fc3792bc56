/*
 * Runs a callback once after a delay on a coroutine in the given context, and lets the countdown
 * be paused and resumed. The coroutine subtracts interval from remainingTime at each step, so
 * pause only cancels the job and keeps the time left. resume then passes that time and
 * savedCallback back to schedule. cancel clears both, so a later resume starts nothing.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class Timer(
    private val coroutineContext: CoroutineContext,
    private val interval: Long = INTERVAL,
    private val taskName: String,
    private val uuid: String,
) {
    private var job: Job? = null
    val remainingTime = AtomicLong(0)
    private var resumed: Boolean = true
    private var savedCallback: (() -> Unit)? = null

    fun schedule(time: Long, callback: () -> Unit) {
        // Only one countdown runs at a time, and a new schedule replaces the old one.
        job?.cancel()
        remainingTime.set(time)
        savedCallback = callback
        // While paused, the time and callback are only stored, and resume starts the countdown
        // later.
        if (resumed) {
            log { "Scheduling $taskName in $time ms" }

            job = CoroutineScope(coroutineContext).launch {
                // Counts down in steps of interval so a pause can keep the remaining time
                while (remainingTime.get() > 0) {
                    delay(interval)
                    // Time drops in whole intervals, so 500 ms with 200 ms steps fires the
                    // callback after 600 ms.
                    remainingTime.addAndGet(-interval)
                }
                log { "Executing $taskName" }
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
        // A countdown that is still running is left alone rather than restarted.
        if (job?.isActive == true) return
        savedCallback?.let {
            schedule(remainingTime.get(), it)
        }
    }

    private fun log(message: () -> String) {
        XMediatorLogger.debug(Category.banner) {
            "($uuid) ${message()}"
        }
    }

    private companion object {
        const val INTERVAL = 200L
    }
}
