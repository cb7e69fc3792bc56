/*
 * Consumes load jobs one at a time, loads an ad for each job's placement, logs the fill, and
 * reports the buffer as a ReceiveResults event.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.JobWorking
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

internal class AdBufferServiceDefaultDownloaderClosure(
    private val worker: ReceiveChannel<JobWorking>,
    private val bufferEvents: SendChannel<BufferEvent>,
    private val adBufferService: AdBufferServiceDefault,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until a job arrives and ends only once the worker channel is closed.
        for (perform in worker) {
            // Set before loading, so the job reads as busy for the whole load.
            perform.working = true
            val buffer = adBufferService.loadAd(perform.placement)

            adBufferService.log(AdBufferServiceDefaultDownloaderFillClosure(buffer, perform))

            bufferEvents.send(
                BufferEvent.ReceiveResults(buffer)
            )
        }
    }
}
