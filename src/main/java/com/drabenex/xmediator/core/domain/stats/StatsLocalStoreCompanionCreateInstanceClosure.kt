package com.drabenex.xmediator.core.domain.stats

import java.util.Calendar

internal object StatsLocalStoreCompanionCreateInstanceClosure : (Int) -> Long {
    override fun invoke(daysAgo: Int): Long = Calendar.getInstance().let { calendar ->
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo)
        calendar.timeInMillis
    }
}
