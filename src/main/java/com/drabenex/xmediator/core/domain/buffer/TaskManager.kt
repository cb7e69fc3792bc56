/*
 * Runs ad preloading per placement from one coroutine that reads buffer events from a channel, one
 * at a time. A ReceiveJob event records a JobWorking for its placement and sends it to the worker.
 * A ReceiveResults event matches a result to the oldest open request, then stores the filled
 * buffer, hands it to a waiting caller or schedules a backoff retry. A GetAdBuffer event takes a
 * stored buffer and queues a refill, waits on a running job, or cancels and starts any lazy loads.
 * The three maps change only inside the handlers that the launched loop calls.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.buffer.entities.JobWorking
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.buffer.entities.Retry
import com.drabenex.xmediator.core.domain.buffer.utils.buffer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlin.math.min
import kotlin.math.pow

internal class TaskManager(
    private val retryService: RetryService,
    private val bufferEvents: Channel<BufferEvent>,
    dispatchers: CoroutineDispatchers,
) {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope; the event loop runs on the
     * io dispatcher.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatchers.io)
    /**
     * Filled buffers per placement, oldest first; requests take from the front.
     */
    private val adsBuffers = mutableMapOf<Placement, MutableList<AdBuffer>>()
    /**
     * Count of no-fill results in a row per placement, reset to 0 on a fill; it sets the retry
     * delay.
     */
    private val retriesByPlacement = mutableMapOf<Placement, Int>()
    /**
     * Jobs sent to the worker and not yet answered, in send order.
     */
    private val requested = mutableMapOf<Placement, MutableList<JobWorking>>()
    /**
     * Placements that load only after a request finds no ad.
     */
    private var lazyLoadsPlacements = mutableListOf<Placement>()

    /**
     * Duplicates are kept; each copy later queues its own ReceiveJob.
     */
    internal fun setLazyJobs(lazyLoadsPlacements: List<Placement>) {
        this.lazyLoadsPlacements.addAll(lazyLoadsPlacements)
    }

    /**
     * The loop ends only when bufferEvents is closed; handlers send follow-up events back into the
     * same channel.
     */
    internal fun run(worker: SendChannel<JobWorking>, retry: Retry) {
        coroutineScope.launch {
            for (event in bufferEvents) {
                if (event is BufferEvent.ReceiveJob) {
                    resolveReceiveJobEvent(event, worker)
                } else if (event is BufferEvent.ReceiveResults) {
                    resolveReceiveResultsEvent(event, bufferEvents, retry)
                } else if (event is BufferEvent.GetAdBuffer) {
                    resolveGetAdBufferEvent(event, bufferEvents)
                }
            }
        }
    }


    private suspend fun resolveGetAdBufferEvent(
        event: BufferEvent.GetAdBuffer,
        bufferEvents: Channel<BufferEvent>,
    ) {
        // Taking a buffer queues a ReceiveJob, so every consumed ad starts a reload.
        adsBuffers[event.placement]?.removeFirstOrNull()?.let { buffer ->
            log { "Ad available ${event.placement}" }
            event.adBufferResult = buffer
            event.job.complete()
            bufferEvents.send(BufferEvent.ReceiveJob(buffer.placement))
            return
        }

        // Attach the request to a running job that has no pending request yet
        val working = requested[event.placement]?.find { it.working && it.getAdBuffer == null }
        // With no stored ad and no free running job, the request is cancelled.
        if (working != null) {
            working.getAdBuffer = event
        } else {
            log { "Ad unavailable  ${event.placement}" }
            // Lazy placements get their first load here.
            event.placement.sendLazyJobsIfExist(bufferEvents)
            event.job.cancel()
        }
    }

    private suspend fun resolveReceiveResultsEvent(
        event: BufferEvent.ReceiveResults,
        bufferEvents: Channel<BufferEvent>,
        retry: Retry,
    ) {
        val adBuffer = event.adBuffer

        // The result is paired with the oldest open request for its placement; with none, it is
        // dropped.
        requested[adBuffer.placement]?.removeFirstOrNull()?.let {
            if (it.getAdBuffer == null) {
                if (adBuffer.isFill) {
                    adsBuffers.add(adBuffer)
                    // Reset to 0, so the next no-fill waits only the initial delay.
                    retriesByPlacement[adBuffer.placement] = 0
                } else {
                    retriesByPlacement.sendRetry(adBuffer, bufferEvents, retry)
                }
            } else {
                // A waiting caller gets this result directly, filled or not, and a fresh load is
                // queued.
                it.getAdBuffer?.adBufferResult = adBuffer
                it.getAdBuffer?.job?.cancel()
                bufferEvents.send(BufferEvent.ReceiveJob(adBuffer.placement))
            }
        }
    }

    private suspend fun resolveReceiveJobEvent(
        event: BufferEvent.ReceiveJob,
        worker: SendChannel<JobWorking>,
    ) {
        val placement = event.placement

        val inProgress = requested[placement]
        // A new job is made for every event, even while others for the placement are running.
        val job = JobWorking(placement)

        if (inProgress == null)
            requested[placement] = mutableListOf(job)
        else
            inProgress.add(job)

        worker.send(job)
    }

    private suspend fun Placement.sendLazyJobsIfExist(
        bufferEvents: Channel<BufferEvent>
    ) {
        lazyLoadsPlacements.filter { it == this }.forEach {
            bufferEvents.send(BufferEvent.ReceiveJob(it))
        }
        // All copies are removed, so each lazy placement is queued only on its first miss.
        lazyLoadsPlacements.removeAll { it == this }
    }


    private suspend fun MutableMap<Placement, Int>.sendRetry(
        adBuffer: AdBuffer,
        bufferEvents: Channel<BufferEvent>,
        retry: Retry,
    ) {
        // The delay uses the count before the increment: the first retry waits initialDelayMillis
        // times base to the power 0.
        val retryNumber = this[adBuffer.placement] ?: 0
        this[adBuffer.placement] = retryNumber + 1

        retryService.doOnRetry(calculateDelay(retry, retryNumber)) {
            bufferEvents.send(BufferEvent.ReceiveJob(adBuffer.placement))
        }
    }

    private fun MutableMap<Placement, MutableList<AdBuffer>>.add(
        adBuffer: AdBuffer,
    ) {
        if (containsKey(adBuffer.placement))
            get(adBuffer.placement)?.add(adBuffer)
        else
            this[adBuffer.placement] = mutableListOf(adBuffer)
    }

    /**
     * The exponent is capped at limit; with initialDelayMillis 1000, base 2 and limit 3, retries
     * wait 1000, 2000, 4000, 8000, then 8000 each.
     */
    private fun calculateDelay(retry: Retry, retryNumber: Int): Long =
        retry.initialDelayMillis *
                retry.base.toDouble().pow(min(retry.limit, retryNumber)).toLong()


    private fun log(message: () -> String) {
        // The thread name shows which dispatcher thread handled the event.
        XMediatorLogger.info(Category.buffer) { "${message()} working in thread ${Thread.currentThread().name}" }
    }

}
