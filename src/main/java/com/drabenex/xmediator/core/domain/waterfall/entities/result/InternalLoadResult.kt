/*
 * Holds the outcome of one waterfall load: ordered per-instance results and ids, extras, stats and
 * ad configuration. Success and the winner position are both derived at construction from the
 * first InternalInstanceResult.Success in instances.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.CustomProperties

private typealias InstanceList = List<InternalInstanceResult>

internal data class InternalLoadResult(
    internal val waterfallId: String,
    internal val instances: InstanceList,
    internal val extraInstances: InstanceList = emptyList(),
    internal val lifecycleId: String,
    internal val extras: Map<String, Any>,
    internal val stats: Map<String, Any>,
    internal val customProperties: CustomProperties,
    internal val notifyParams: Map<String, Any>?,
    internal val adConfiguration: AdConfiguration,
    internal val waterfallType: WaterfallType = WaterfallType.BASIC,
    internal val extraInstanceType: WaterfallType = WaterfallType.FAST
) {
    // Set once at construction. An empty instance list gives false.
    val isSuccessful: Boolean = successResultOrNull() != null

    // 1-based position of the first successful instance, or null if none succeeded
    val winnerInstancePosition: Int? = instances.withIndex().find {
        it.value is InternalInstanceResult.Success
    }?.let { it.index + 1 }

    // Returns the earliest Success in list order, e.g. [Failure, Success A, Success B] gives A;
    // extraInstances are never checked.
    fun successResultOrNull(): InternalInstanceResult.Success? =
        instances.mapNotNull { it as? InternalInstanceResult.Success }.firstOrNull()

}
