/*
 * RetryService copies the app's visibility into a foreground flag. It counts each retry delay down
 * in 200 ms ticks and then runs the block. The start closure hands the lazy loads to the service's
 * task manager and starts it with a shared worker channel and the retry settings. It then launches
 * the configured number of downloaders on that channel and sends one ReceiveJob event for each
 * created job. Two comparators order placements by ascending priority.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import com.drabenex.xmediator.core.domain.buffer.entities.JobWorking
import com.drabenex.xmediator.core.domain.buffer.entities.PlacementConfiguration
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Runs a retry after its delay; the delay only runs down while the app is in the foreground.
 */
internal class RetryService(appVisibilityState: AppVisibilityState, dispatchers: CoroutineDispatchers) {
    /**
     * With SupervisorJob, one failing retry block does not cancel the other retries or the
     * visibility collector.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.io)
    /**
     * Starts true, so a retry counts down even before the first visibility value arrives.
     */
    private val foreground = MutableStateFlow(true)

    init {
        appVisibilityState.appVisibilityFlow
            .onEach { foreground.value = it == AppVisibility.Foreground }
            .launchIn(scope)
    }

    fun doOnRetry(delay: Long, block: suspend () -> Unit) {
        scope.launch {
            var remaining = delay
            while (remaining > 0) {
                // Visibility is checked only at the start of each tick, so a tick already running
                // finishes even if the app goes to the background.
                foreground.first { it }
                // The last tick is shorter. A 450 ms delay waits 200, 200 and 50 ms while
                // remaining goes 250, 50, -150. A delay of 0 or less runs the block at once.
                delay(minOf(TICK, remaining))
                remaining -= TICK
            }
            block()
        }
    }

    private companion object {
        const val TICK = 200L
    }
}

// Starts the buffer: its event loop, the downloaders, and one job for each ad to keep loaded
internal class AdBufferServiceDefaultStartDownloadersClosure(
    private val bufferConfiguration: BufferConfiguration,
    private val service: AdBufferServiceDefault,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = with(service) {
        val worker = Channel<JobWorking>()
        taskManager.setLazyJobs(bufferConfiguration.getLazyLoads())
        taskManager.run(worker, bufferConfiguration.retry)
        repeat(bufferConfiguration.downloaders) { scope.downloader(worker, bufferEvents) }
        bufferConfiguration.createJobs().forEach { bufferEvents.send(BufferEvent.ReceiveJob(it)) }
    }
}

// Placements are loaded in the order of their priority
internal class AdBufferServiceDefaultCreateJobsSortedByClosure<T : PlacementConfiguration> : Comparator<T> {
    override fun compare(a: T, b: T): Int = a.priority.compareTo(b.priority)
}

internal class AdBufferServiceDefaultGetLazyLoadsSortedByClosure<T : PlacementConfiguration> : Comparator<T> {
    override fun compare(a: T, b: T): Int = a.priority.compareTo(b.priority)
}
