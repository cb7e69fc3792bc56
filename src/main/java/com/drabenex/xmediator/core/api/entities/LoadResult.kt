/*
 * Describes what a waterfall did with each instance: success with latency and creative id, failure
 * with an error, or unused. It also builds the data of one impression from the first instance that
 * succeeded.
 */
package com.drabenex.xmediator.core.api.entities

import kotlin.time.Duration

/**
 * The result of a waterfall: what happened with each of its instances.
 */
data class LoadResult(
    val waterfallId: String,
    val lifecycleId: String,
    val instances: List<InstanceResult>,
    val extras: Map<String, Any>,
)

sealed class InstanceResult {
    abstract val information: InstanceInformation

    data class Success(
        override val information: InstanceInformation,
        val latencyInMillis: Duration,
        val creativeId: String?,
    ) : InstanceResult()

    data class Failure(
        override val information: InstanceInformation,
        val latencyInMillis: Duration,
        val error: InstanceError,
    ) : InstanceResult()

    data class Unused(override val information: InstanceInformation) : InstanceResult()
}

data class InstanceInformation(
    val id: String,
    val name: String,
    val classname: String,
    val ecpm: Float,
)

/**
 * The data of an impression: the winning instance's eCPM, the revenue of one impression and its network.
 */
class ImpressionData(
    val ecpm: Float,
    val revenue: Float,
    val networkName: String,
    val placementId: String,
    val waterfallResult: LoadResult,
) {
    /**
     * waterfallResult is left out of the string.
     */
    override fun toString() = "ImpressionData(ecpm=$ecpm, revenue=$revenue, networkName=$networkName, placementId=$placementId)"

    companion object {
        /**
         * Returns null when no instance succeeded; only the first Success in list order counts,
         * whatever the order of the eCPMs.
         */
        fun from(loadResult: LoadResult, placementId: String): ImpressionData? =
            loadResult.instances.filterIsInstance<InstanceResult.Success>().firstOrNull()?.information?.let {
                // The revenue of a single impression is eCPM divided by 1000; for example, an eCPM
                // of 2.5 gives 0.0025.
                ImpressionData(it.ecpm, it.ecpm / 1000, it.name, placementId, loadResult)
            }
    }
}
