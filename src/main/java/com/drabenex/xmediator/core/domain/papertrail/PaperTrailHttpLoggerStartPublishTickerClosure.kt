/*
 * Runs as a suspend function over a scope, taking pending logs from the logger's buffer on each
 * ticker signal and sending non-empty batches to its destination.
 */
package com.drabenex.xmediator.core.domain.papertrail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consume

// On every tick, flushes the buffered logs to the Papertrail destination.
internal class PaperTrailHttpLoggerStartPublishTickerClosure(
    private val tickerChannel: ReceiveChannel<Unit>,
    private val logger: PaperTrailHttpLogger
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // consume cancels the channel once the loop ends or throws, so ticks stop with this
        // coroutine.
        tickerChannel.consume {
            for (tick in this) {
                val logs = logger.logsBuffer.getPendingLogsAndClear()
                if (logs.isNotEmpty()) {
                    logger.logDestination.sendLogs(logs)
                }
            }
        }
    }
}
