/*
 * When health tracking is enabled, opens the shared healthcheck database, wraps it in a Room
 * repository and initializes an ANR tracker and a crash tracker against it on a background
 * coroutine. The ANR tracker reports through logger, which writes info lines to logcat.
 */
package com.drabenex.xmediator.healthcheck

import android.app.Application
import android.util.Log
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.healthcheck.infrastructure.database.HealthCheckDatabase
import com.drabenex.xmediator.healthcheck.infrastructure.database.HealthCheckRoomRepository
import com.drabenex.xmediator.healthcheck.infrastructure.trackers.AnrTracker
import com.drabenex.xmediator.healthcheck.infrastructure.trackers.CrashTracker
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun Calendar.getEpochDaysFromNow(days: Int): Long {
    // This changes the receiver itself, so the Calendar stays shifted after the call; for example,
    // days = 7 on a calendar set to now returns the epoch milliseconds of that moment seven days
    // earlier.
    add(Calendar.DAY_OF_YEAR, -days)
    return timeInMillis
}

// Counts ANRs and crashes in the healthcheck database and publishes the totals as device properties
internal object HealthTracker {
    private const val TAG = "HealthTracker"

    /**
     * Work launched here runs on the IO dispatcher, so database access stays off the caller's
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    fun logger(message: String) {
        Log.i(TAG, message)
    }

    // Called once by the SDK's start
    fun initialize(application: Application) {
        if (!XMediatorToggles.getHealthTrackingEnabled()) return
        val repository = HealthCheckRoomRepository(HealthCheckDatabase.getInstance(application))
        val trackers = listOf(AnrTracker(logger = ::logger), CrashTracker())
        // Both trackers are initialized one after the other in a single coroutine, the ANR tracker
        // first; initialize itself returns before either of them runs.
        scope.launch {
            trackers.forEach { it.initialize(repository) }
        }
    }
}
