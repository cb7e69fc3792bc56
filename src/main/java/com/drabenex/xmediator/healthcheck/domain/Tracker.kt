/*
 * Initialized with the event repository; getReport returns its results as a map.
 */
package com.drabenex.xmediator.healthcheck.domain

internal interface Tracker {
    suspend fun initialize(healthCheckRepository: HealthCheckRepository)

    fun getReport(): Map<String, Any>
}
