/*
 * An appender that sends logs to Papertrail over HTTP. append filters each line by level and
 * category, formats it with app, user and country, and queues it. start launches a ticker-driven
 * coroutine on the IO dispatcher that drains the queue and posts it. stop cancels the scope, and a
 * cancelled scope runs no new coroutines, so a stopped logger cannot be restarted.
 */
package com.drabenex.xmediator.core.domain.papertrail

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.LoggingAppender
import com.drabenex.xmediator.core.utils.logging.Metadata
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Buffers the log lines its config allows and publishes them to a Papertrail HTTP endpoint every few seconds.
 */
internal class PaperTrailHttpLogger(
    private val logConfig: LogConfig,
    url: String,
    okHttpClient: OkHttpClient = OkHttpClient(),
) : LoggingAppender {
    internal val logsBuffer = LogsBuffer()
    internal val logDestination = LogDestination(url, okHttpClient)
    /**
     * SupervisorJob keeps one failing child from cancelling the scope. Dispatchers.IO suits the
     * blocking HTTP calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @OptIn(ObsoleteCoroutinesApi::class)
    fun start() {
        // Each tick arrives on the ticker channel, which is handed to the closure together with
        // this logger.
        scope.launch(block = PaperTrailHttpLoggerStartPublishTickerClosure(ticker(PUBLISH_INTERVAL), this))
    }

    fun stop() {
        scope.cancel()
    }

    override fun append(level: Level, category: Category, message: String, metadata: Metadata?) {
        // A line passes only if its level is not below the config's level, and either every
        // category is allowed or this one is.
        if (level < logConfig.level || !(logConfig.allowsAnyCategory || logConfig.allows(category))) return
        // Metadata values win; the config's user and country fill in when the metadata or its
        // field is null.
        val user = metadata?.userId ?: logConfig.userId
        val country = metadata?.country ?: logConfig.country
        // For example, category INIT and message "done" produce "<level> [INIT] app:<appKey>
        // user:<user> country:<country> done".
        logsBuffer.add("$level [${category.value}] app:${logConfig.appKey} user:$user country:$country $message")
    }

    internal class LogsBuffer {
        /**
         * A concurrent queue, so append from any thread and the draining coroutine can run at the
         * same time.
         */
        private val lines = ConcurrentLinkedQueue<String>()

        fun add(line: String) {
            lines.add(line)
        }

        /**
         * Polls until the queue is empty, so no line is returned twice. A line added during the
         * drain lands in this batch or the next.
         */
        fun getPendingLogsAndClear(): List<String> = generateSequence { lines.poll() }.toList()
    }

    internal class LogDestination(private val url: String, private val okHttpClient: OkHttpClient) {
        fun sendLogs(logs: List<String>) {
            val request = Request.Builder()
                .url(url)
                .post(logs.joinToString("\n").toRequestBody("text/plain".toMediaType()))
                .build()
            // Any failure of the call is caught and the batch is dropped; on success the response
            // is closed.
            runCatching { okHttpClient.newCall(request).execute().close() }
        }
    }

    private companion object {
        /**
         * The time between publishes: 5,000 ms, that is, 5 s.
         */
        const val PUBLISH_INTERVAL = 5_000L
    }
}
