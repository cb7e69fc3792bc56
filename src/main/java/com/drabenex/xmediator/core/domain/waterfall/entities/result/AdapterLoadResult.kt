/*
 * Models the outcome of one adapter load attempt as a success or a failure, each with its latency,
 * and turns it into an InternalInstanceResult report that describes the instance from its
 * waterfall configuration.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

internal sealed class AdapterLoadResult {

    /**
     * creativeId may be null and is passed to the success report as it is.
     */
    data class Success(
        val latency: Duration,
        val adapter: Loadable,
        val creativeId: String?
    ) : AdapterLoadResult() {

        /**
         * The instance information comes from the given config, not from the adapter, and the
         * latency becomes a Kotlin Duration.
         */
        internal fun toSuccessReport(config: WaterfallAdapterConfiguration) =
            InternalInstanceResult.Success(
                information = config.toInstanceInformation(),
                latency = latency.toKotlinDuration(),
                creativeId = creativeId
            )
    }

    data class Failure(val latency: Duration, val adapterLoadError: AdapterLoadError) :
        AdapterLoadResult() {

        /**
         * The load error is mapped to an instance error, so failures report in the same shape as
         * successes.
         */
        internal fun toFailureReport(config: WaterfallAdapterConfiguration) =
            InternalInstanceResult.Failure(
                information = config.toInstanceInformation(),
                latency = latency.toKotlinDuration(),
                error = adapterLoadError.toInstanceError()
            )
    }
}
