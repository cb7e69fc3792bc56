package com.drabenex.xmediator.healthcheck

import java.util.Calendar

fun Calendar.getEpochDaysFromNow(days: Int): Long {
    add(Calendar.DAY_OF_YEAR, -days)
    return timeInMillis
}
