/*
 * Keeps a running count of ANRs reported by ANRWatchDog. Each ANR is stored as an event in the
 * health-check repository, and the total is published as a device custom property. initialize must
 * run first: it sets the repository, removes events older than the retention window, loads the
 * stored count into the counter, and only then starts the watchdog. The listener starts a
 * coroutine for each detection, and getReport returns the current value of the shared counter.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.trackers

import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.healthcheck.getEpochDaysFromNow
import com.drabenex.xmediator.healthcheck.domain.EventType
import com.drabenex.xmediator.healthcheck.domain.HealthCheckRepository
import com.drabenex.xmediator.healthcheck.domain.Tracker
import com.drabenex.xmediator.healthcheck.infrastructure.database.Event
import com.github.anrwatchdog.ANRError
import com.github.anrwatchdog.ANRWatchDog
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * anrTimeout is only used to build the default watchdog, so it has no effect when a custom
 * anrWatchDog is passed in.
 */
internal class AnrTracker(
    private val anrTimeout: Int = 6000,
    private val maxRecordDays: Int = 7,
    private val anrWatchDog: ANRWatchDog = ANRWatchDog(anrTimeout),
    coroutineContext: CoroutineContext = Dispatchers.IO,
    private val logger: (message: String) -> Unit,
    private val timeProvider: TimeProvider = DIComponent.standardClockTimeProvider
) : Tracker {

    /**
     * This is assigned in initialize, and deleteOutdatedEvents or trackANR throw
     * UninitializedPropertyAccessException if they are called before then.
     */
    private lateinit var healthCheckRepository: HealthCheckRepository
    /**
     * Locale.US keeps the lowercased key the same whatever the device locale is.
     */
    private val trackingProperty: String = Key.TOTAL_ANR.name.lowercase(Locale.US)
    /**
     * Events are stored by enum ordinal, so reordering EventType would change which stored rows
     * match.
     */
    private val eventType: Int = EventType.ANR.ordinal
    /**
     * The counter is atomic because the listener coroutines increment it while getReport reads it,
     * and no lock is involved.
     */
    private val anrCount = AtomicInteger(0)
    private val scope = CoroutineScope(coroutineContext)

    // Each detected ANR is recorded asynchronously on the tracker's scope
    var anrListener: ANRWatchDog.ANRListener = ANRWatchDog.ANRListener { error ->
        scope.launch(block = AnrTrackerAnrListenerClosure(this, error))
    }

    override suspend fun initialize(healthCheckRepository: HealthCheckRepository) {
        this.healthCheckRepository = healthCheckRepository
        // Old events are removed before counting, so the starting count only covers the last
        // maxRecordDays days (default 7).
        deleteOutdatedEvents()
        setInitialANRCount()
        // The watchdog starts last, so no ANR can reach the repository or the counter before both
        // are ready.
        startANRWatchDog()
    }

    override fun getReport(): Map<String, Any> = mapOf(getTotalANRsPair())

    internal suspend fun deleteOutdatedEvents() {
        val minDays = Calendar.getInstance().getEpochDaysFromNow(maxRecordDays)
        healthCheckRepository.deleteOutdatedEvents(minDays, eventType)
    }

    private suspend fun setInitialANRCount() {
        // A null stored count is treated as zero.
        anrCount.set(healthCheckRepository.getEventCountByType(eventType) ?: 0)
        DeviceProperties.addCustomProperty(trackingProperty to anrCount.get(), InfoLevel.UNSET)
    }

    private fun startANRWatchDog() {
        // This makes the watchdog report ANRs even while a debugger is attached.
        anrWatchDog.setIgnoreDebugger(true)
            .setANRListener(anrListener)
            .start()
    }

    private fun getTotalANRsPair() = trackingProperty to anrCount.get()

    internal suspend fun trackANR(anrError: ANRError?) {
        val currentTimeInMilliseconds = timeProvider.nowInMilliseconds()
        val event = Event(
            type = eventType,
            timeInMilliseconds = currentTimeInMilliseconds
        )
        healthCheckRepository.addEvent(event)
        // incrementAndGet means the published value already includes this event.
        DeviceProperties.addCustomProperty(trackingProperty to anrCount.incrementAndGet(), InfoLevel.UNSET)
        // If the error or its message is null, the log line has an empty suffix.
        val message = anrError?.message.orEmpty()
        logger("ANR detected: $message")
    }

}
