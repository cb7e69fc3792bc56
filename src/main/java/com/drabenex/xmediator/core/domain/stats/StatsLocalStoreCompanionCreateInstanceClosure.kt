/*
 * Computes the epoch-millisecond instant a given number of hours before now.
 */
package com.drabenex.xmediator.core.domain.stats

import java.util.Calendar

internal object StatsLocalStoreCompanionCreateInstanceClosure : (Int) -> Long {
    override fun invoke(hoursAgo: Int): Long = Calendar.getInstance().let { calendar ->
        calendar.add(Calendar.HOUR_OF_DAY, -hoursAgo)
        calendar.timeInMillis
    }
}
