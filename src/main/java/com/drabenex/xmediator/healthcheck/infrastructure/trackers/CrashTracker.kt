/*
 * Stores crashes from the previous run in a health-check repository and reports how many fall
 * inside a rolling window of days. initialize starts a background coroutine that keeps the
 * repository, deletes outdated crash events, adds one event if Firebase says the last run crashed,
 * and then publishes the count. That count goes into lastReport, for getReport, and into
 * DeviceProperties. addExternalProperty forwards each key and value to Firebase custom keys and
 * Bugsnag metadata on the same IO scope.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.trackers

import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.healthcheck.HealthTracker
import com.drabenex.xmediator.healthcheck.getEpochDaysFromNow
import com.drabenex.xmediator.healthcheck.domain.EventType
import com.drabenex.xmediator.healthcheck.domain.ExternalProperty
import com.drabenex.xmediator.healthcheck.domain.ExternalTracker
import com.drabenex.xmediator.healthcheck.domain.HealthCheckRepository
import com.drabenex.xmediator.healthcheck.infrastructure.database.Event
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CrashTracker(
    private val maxRecordDays: Int = 7,
    private val timeProvider: TimeProvider = DIComponent.standardClockTimeProvider
) : ExternalTracker {
    private lateinit var repository: HealthCheckRepository
    /**
     * Lowercasing with Locale.US keeps the key as "total_crash" whatever the device locale is.
     */
    private val trackingProperty = Key.TOTAL_CRASH.name.lowercase(Locale.US)
    /**
     * Events are matched by enum ordinal, so reordering EventType changes which stored rows count
     * as crashes.
     */
    private val eventType = EventType.CRASH.ordinal
    /**
     * Starts true and is cleared after the first crash event is stored, so a second initialize on
     * the same instance adds no duplicate.
     */
    private val isCrashNotRegistered = AtomicBoolean(true)

    /**
     * The count stays 0 until updateProperties has run inside the initialize coroutine.
     */
    private var lastReport = Pair(trackingProperty, 0)

    private val bugsnagHelper = BugsnagHelper()
    private val firebaseHelper = FirebaseHelper()
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun addExternalProperty(externalProperty: ExternalProperty) {
        // Runs on the IO dispatcher, off the caller's thread, setting the Firebase key before the
        // Bugsnag metadata.
        scope.launch {
            addToFirebase(externalProperty)
            addToBugsnag(externalProperty)
        }
    }

    override suspend fun initialize(healthCheckRepository: HealthCheckRepository) {
        // The coroutine is launched and not joined, so initialize returns before this work ends;
        // the repository is assigned first because every later call reads it.
        scope.launch {
            this@CrashTracker.repository = healthCheckRepository
            // Pruning before counting means the published total covers only events newer than the
            // maxRecordDays cutoff, which is 7 days by default.
            repository.deleteOutdatedEvents(Calendar.getInstance().getEpochDaysFromNow(maxRecordDays), eventType)
            trackLastCrash()
            updateProperties()
        }
    }

    private suspend fun updateProperties() {
        // A null count from the repository is treated as zero.
        val crashCount = repository.getEventCountByType(eventType) ?: 0
        lastReport = lastReport.copy(second = crashCount)
        DeviceProperties.addCustomProperty(trackingProperty to crashCount, InfoLevel.UNSET)
    }

    /**
     * Gives a one-entry map, for example "total_crash" to 3.
     */
    override fun getReport() = mapOf(lastReport)

    private fun addToBugsnag(externalProperty: ExternalProperty) {
        bugsnagHelper.addMetadata(externalProperty.key, externalProperty.value)
    }

    private fun addToFirebase(externalProperty: ExternalProperty) {
        firebaseHelper.setCustomKey(externalProperty.key, externalProperty.value)
    }

    private suspend fun trackLastCrash() {
        if (didCrashOnPreviousExecution() && isCrashNotRegistered.get()) {
            isCrashNotRegistered.set(false)
            val now = timeProvider.nowInMilliseconds()
            // Only the type and timestamp are stored; the event carries no data.
            val event = Event(eventType = eventType, eventData = null, dateInMilliseconds = now)
            repository.addEvent(event)
            HealthTracker.logger("Crash detected on previous execution")
        }
    }

    private fun didCrashOnPreviousExecution() = firebaseHelper.didCrashOnPreviousExecution()
}
