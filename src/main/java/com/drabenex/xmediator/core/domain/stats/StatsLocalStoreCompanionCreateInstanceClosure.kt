package com.drabenex.xmediator.core.domain.stats

import java.util.Calendar

internal object StatsLocalStoreCompanionCreateInstanceClosure : (Int) -> Long {
    override fun invoke(daysAgo: Int): Long = Calendar.getInstance().let { calendar ->
        calendar.add(Calendar.HOUR_OF_DAY, -daysAgo)
        calendar.timeInMillis
    }
}
