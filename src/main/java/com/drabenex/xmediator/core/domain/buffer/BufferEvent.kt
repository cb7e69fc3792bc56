package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

internal sealed class BufferEvent {
    /**
     * @param placement the placement that wants to create a job to load an ad
     */
    data class ReceiveJob(val placement: Placement) : BufferEvent()

    /**
     * @param adBuffer the result of loading an ad
     */
    data class ReceiveResults(
        val adBuffer: AdBuffer
    ) : BufferEvent()

    /**
     * @param placement the placement that wants to create a job to load an ad
     * @param job a job that is waiting for the result
     * @param adBufferResult this is the result
     */
    data class GetAdBuffer(
        val placement: Placement,
        val job: CompletableJob = Job(),
        var adBufferResult: AdBuffer? = null
    ) : BufferEvent()
}
