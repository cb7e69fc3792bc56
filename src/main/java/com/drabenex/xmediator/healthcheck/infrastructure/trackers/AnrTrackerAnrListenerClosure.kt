/*
 * A suspend callable that passes its captured ANRError to AnrTracker.trackANR when run; it ignores
 * the scope it receives.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.trackers

import com.github.anrwatchdog.ANRError
import kotlinx.coroutines.CoroutineScope

internal class AnrTrackerAnrListenerClosure(
    private val anrTracker: AnrTracker,
    private val error: ANRError
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        anrTracker.trackANR(error)
    }
}
