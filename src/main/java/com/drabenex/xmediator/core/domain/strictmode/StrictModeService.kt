/*
 * Turns on Android StrictMode for the calling thread and for the whole process, but only on API 28
 * and above. Each reported violation goes to the error log with its stack trace, rather than to a
 * crash or dialog penalty. Both policies give their listener an executor that runs it inline on
 * the reporting thread.
 */
package com.drabenex.xmediator.core.domain.strictmode

import android.os.Build
import android.os.StrictMode
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.Executor

internal class StrictModeService {

    fun initialize() {
        // penaltyListener with an Executor exists only from API 28, so older devices get no policy
        // at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The thread policy covers only the thread that calls initialize, and detectAll turns
            // on every check the running platform offers.
            StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyListener(DirectExecutor()) { violation ->
                        XMediatorLogger.error { "(StrictMode): Thread policy violation: ${violation.stackTraceToString()}" }
                    }
                    .build()
            )
            StrictMode.setVmPolicy(
                StrictMode.VmPolicy.Builder()
                    .detectActivityLeaks()
                    .detectLeakedClosableObjects()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedRegistrationObjects()
                    .penaltyListener(DirectExecutor()) { violation ->
                        XMediatorLogger.error { "(StrictMode): VM policy violation: ${violation.stackTraceToString()}" }
                    }
                    .build()
            )
        }
    }

    // Runs the violation listeners on the thread that reports the violation.
    private class DirectExecutor : Executor {
        override fun execute(r: Runnable) {
            r.run()
        }
    }
}
