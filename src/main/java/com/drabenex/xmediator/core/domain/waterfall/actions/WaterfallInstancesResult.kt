/*
 * Carries the outcome of a waterfall run: all per-instance results, plus the optional success, its
 * configuration, loadable and attempt position.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult

internal data class WaterfallInstancesResult(
    val internalInstancesResult: List<InternalInstanceResult>,
    val instanceSuccess: InternalInstanceResult.Success? = null,
    val instanceSuccessConfiguration: WaterfallAdapterConfiguration? = null,
    val loadable: Loadable? = null,
    val attemptPosition: Int = 0
) {
    /**
     * Only instanceSuccess decides success, so a set loadable or configuration alone still yields
     * false.
     */
    fun isSuccess(): Boolean {
        return instanceSuccess != null
    }
}
