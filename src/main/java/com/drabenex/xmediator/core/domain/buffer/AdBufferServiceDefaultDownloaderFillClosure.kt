/*
 * Builds, when invoked, a log line stating whether the buffered ad was filled, followed by the
 * job's placement.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.buffer.entities.JobWorking

internal class AdBufferServiceDefaultDownloaderFillClosure(
    private val adBuffer: AdBuffer,
    private val jobWorking: JobWorking
) : () -> String {
    override fun invoke(): String =
        "Fill = ${adBuffer.isFill} ${jobWorking.placement}"
}
