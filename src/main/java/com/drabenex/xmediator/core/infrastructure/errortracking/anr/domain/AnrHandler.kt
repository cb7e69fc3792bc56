/*
 * Detects ANRs in this app by checking, every 500 ms on one background thread, the system's list
 * of processes in error state for this process's uid. When that entry reports not responding, the
 * main thread's stack goes to the attribution service, and a stack it links to an error rule is
 * saved at most once per episode. Polling starts only once enable is called.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action.SaveAnr
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class AnrHandler(
    context: Context,
    private val errorAttributionService: ErrorAttributionService,
    private val saveAnr: SaveAnr
) {

    private val applicationContext = context.applicationContext
    private val processUid = android.os.Process.myUid()
    private val scheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Holds the last attributed main-thread stack across episodes, so the same stack is not saved
     * twice in a row.
     */
    private var previousStackTrace: Array<StackTraceElement>? = null
    private var stackTraceSent = false

    private val detectorRunnable = Runnable {
        try {
            val processErrorStateInfo =
                retrieveActivityManager().processesInErrorState?.find { it.uid == processUid }

            if (processErrorStateInfo != null && processErrorStateInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                val stackTrace = Looper.getMainLooper().thread.stackTrace
                val errorRule = errorAttributionService.findRelatedError(stackTrace)
                if (!stackTrace.contentEquals(previousStackTrace) && errorRule != null) {
                    previousStackTrace = stackTrace
                    // Later attributed stacks in the same episode update previousStackTrace but
                    // are not saved.
                    if (!stackTraceSent) {
                        stackTraceSent = true
                        saveAnr.execute(
                            errorRule = errorRule,
                            anrMessage = processErrorStateInfo.shortMsg,
                            stackTraceElements = stackTrace
                        )
                    }
                }
            } else {
                // Any poll without a not-responding entry, including one with a different
                // condition, ends the episode and allows the next save.
                stackTraceSent = false
            }
        } catch (e: Exception) {
            // Failures while polling are ignored
        }
    }

    fun enable() {
        scheduledExecutorService.scheduleAtFixedRate(detectorRunnable, 0, 500, TimeUnit.MILLISECONDS)
    }

    private fun retrieveActivityManager(): ActivityManager {
        return applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }

}
