package com.drabenex.xmediator.core.domain.core

import android.os.SystemClock

interface TimeProvider {
    fun nowInMilliseconds(): Long
}

fun TimeProvider.nowInSeconds(): Long = nowInMilliseconds() / 1000

/**
 * Wall-clock time.
 */
class StandardClockTimeProvider : TimeProvider {
    override fun nowInMilliseconds(): Long = System.currentTimeMillis()
}

/**
 * Time since boot, which does not jump with clock changes: used to measure latencies.
 */
class UptimeClockTimeProvider : TimeProvider {
    override fun nowInMilliseconds(): Long = SystemClock.elapsedRealtime()
}
