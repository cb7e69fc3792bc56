/*
 * Holds the waterfall's data and results: a parsed Waterfall with its AdConfiguration,
 * per-instance outcomes as a sealed hierarchy, the two failure kinds, and a WaterfallLoaded holder
 * whose ad and result can be replaced. Results reach the public API through toPublic, which maps
 * each internal instance result to the matching public InstanceResult. The mapping drops
 * notifyParams from each instance's information. WaterfallLoaded.update swaps both values, and
 * consume only forwards to the optional listener.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceInformation
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import kotlin.time.Duration

internal data class Waterfall(
    val id: String,
    val lifecycleId: String,
    val instances: List<WaterfallAdapterConfiguration>,
    val fastImpressionInstances: List<WaterfallAdapterConfiguration>?,
    val confidenceThreshold: Int,
    val confidenceTimeout: Long,
    val autoRefresh: AutorefreshTime,
    val notifyParams: Map<String, Any>?,
)

internal data class AdConfiguration(
    val autoRefresh: AutorefreshTime,
    val impressionTimeout: Long?,
)

data class InternalInstanceInformation(
    val id: String,
    val name: String,
    val classname: String,
    val ecpm: Float,
    val notifyParams: Map<String, Any>?,
)

internal sealed class InternalInstanceResult {
    abstract val information: InternalInstanceInformation

    data class Unused(override val information: InternalInstanceInformation) : InternalInstanceResult()

    /**
     * Success and Failure extend Attempted, so code can match any instance that was actually
     * tried; Unused stays outside it and carries no latency.
     */
    sealed class Attempted : InternalInstanceResult()

    data class Success(
        override val information: InternalInstanceInformation,
        val latency: Duration,
        val creativeId: String?,
    ) : Attempted()

    data class Failure(
        override val information: InternalInstanceInformation,
        val latency: Duration,
        val error: InstanceError,
    ) : Attempted()
}

internal enum class WaterfallType(val value: String) {
    BASIC("basic"),
    FAST("fast"),
}

internal sealed class WaterfallFailure {
    data class NoFill(val loadResult: InternalLoadResult) : WaterfallFailure()

    data class RequestError(val httpError: com.drabenex.xmediator.core.api.entities.HttpError) : WaterfallFailure()
}

internal interface WaterfallConsumedListener {
    fun consumed()
}

/**
 * A filled waterfall: the loaded ad and its result. A background pass may swap in a better ad until it is consumed.
 */
internal class WaterfallLoaded(
    loadable: Loadable,
    loadResult: InternalLoadResult,
    private val consumedListener: WaterfallConsumedListener? = null,
) {
    @Volatile
    var loadable: Loadable = loadable
        private set

    @Volatile
    var loadResult: InternalLoadResult = loadResult
        private set

    /**
     * Writes the loadable first and the result second, as two separate volatile writes.
     */
    fun update(loadable: Loadable, loadResult: InternalLoadResult) {
        this.loadable = loadable
        this.loadResult = loadResult
    }

    /**
     * Does nothing when the holder was built without a listener.
     */
    fun consume() {
        consumedListener?.consumed()
    }
}

/**
 * Keeps waterfallId, lifecycleId and extras as they are, and maps each instance in its original
 * order.
 */
internal fun InternalLoadResult.toPublic(): LoadResult = LoadResult(
    waterfallId = waterfallId,
    lifecycleId = lifecycleId,
    instances = instances.map { it.toPublic() },
    extras = extras,
)

/**
 * Exhaustive over the sealed hierarchy, so a new subclass will not compile until it gets a branch
 * here.
 */
private fun InternalInstanceResult.toPublic(): InstanceResult = when (this) {
    is InternalInstanceResult.Success -> InstanceResult.Success(information.toPublic(), latency, creativeId)
    is InternalInstanceResult.Failure -> InstanceResult.Failure(information.toPublic(), latency, error)
    is InternalInstanceResult.Unused -> InstanceResult.Unused(information.toPublic())
}

private fun InternalInstanceInformation.toPublic() = InstanceInformation(id, name, classname, ecpm)
