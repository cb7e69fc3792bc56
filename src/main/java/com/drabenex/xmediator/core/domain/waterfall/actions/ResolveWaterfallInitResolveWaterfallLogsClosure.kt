/*
 * Produces the log message for a waterfall start, reading the waterfall and ResolveWaterfall only
 * when invoked, not at construction.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall

internal class ResolveWaterfallInitResolveWaterfallLogsClosure(
    private val waterfall: Waterfall,
    private val resolveWaterfall: ResolveWaterfall
) : () -> String {
    override fun invoke(): String {
        // A null fastImpressionInstances gives an empty suffix, while a list of three gives " and
        // 3 fast instances".
        val fastInstances = waterfall.fastImpressionInstances?.let {
            " and ${it.size} fast instances"
        } ?: ""
        return "(lid:${waterfall.lifecycleId}) (${resolveWaterfall.uuid}) " +
                "Starting waterfall ${waterfall.id} " +
                "with ${waterfall.instances.size} instances$fastInstances"
    }
}
