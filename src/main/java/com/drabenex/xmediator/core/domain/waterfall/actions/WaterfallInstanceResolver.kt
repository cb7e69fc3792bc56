package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration
import kotlinx.coroutines.isActive
import okhttp3.internal.toImmutableList

internal class WaterfallInstanceResolver(
    private val timeProvider: TimeProvider,
    private val adapterLoader: AdapterLoader,
    private val uuid: String
) {

    private val resultInstance: MutableList<InternalInstanceResult> = mutableListOf()
    private var attemptPosition: Int = 0
    private var successAdapter: Loadable? = null
    private var successConfiguration: WaterfallAdapterConfiguration? = null
    private var instanceSuccess: InternalInstanceResult.Success? = null

    private var lifecycleId: String = ""
    private var maxConfidenceTimeout: Long = 0
    private var confidenceThreshold: Int = 0
    private var stopped = false

    internal suspend fun resolve(
        waterfall: Waterfall,
        instances: List<WaterfallAdapterConfiguration>,
        previousResults: WaterfallInstancesResult? = null
    ): WaterfallInstancesResult {
        setupResolver(waterfall)

        filterLiveTestingInstances(instances)
            .forEach { configuration ->
                val instanceResult = resolveInstance(configuration, previousResults)

                // Results that arrive after a stop on a cancelled coroutine are dropped
                when {
                    stopped && !coroutineContext.isActive -> Unit
                    else -> resultInstance.add(instanceResult)
                }
            }

        return createInstancesResult()
    }

    private fun createInstancesResult(): WaterfallInstancesResult {
        return WaterfallInstancesResult(
            resultInstance.toImmutableList(),
            instanceSuccess,
            successConfiguration,
            successAdapter,
            attemptPosition,
        )
    }

    private fun setupResolver(waterfall: Waterfall) {
        resultInstance.clear()
        attemptPosition = 0
        successAdapter = null
        successConfiguration = null
        instanceSuccess = null
        stopped = false
        lifecycleId = waterfall.lifecycleId
        maxConfidenceTimeout = timeProvider.nowInMilliseconds() + waterfall.confidenceTimeout

        confidenceThreshold = waterfall.confidenceThreshold
    }

    internal fun stop(): WaterfallInstancesResult {
        stopped = true
        return WaterfallInstancesResult(resultInstance.toImmutableList())
    }

    private suspend fun resolveInstance(
        configuration: WaterfallAdapterConfiguration,
        previousSuccessInstance: WaterfallInstancesResult?
    ): InternalInstanceResult {
        return when {
            isAdapterAlreadyFill() -> InternalInstanceResult.Unused(configuration.toInstanceInformation())
            isConfidenceNone(configuration) -> skippedFailureReport(configuration, "no_reason")
            isConfidenceLow(configuration) -> skippedFailureReport(configuration, "confidence_timeout")
            configuration.id == previousSuccessInstance?.instanceSuccessConfiguration?.id
                    && previousSuccessInstance?.instanceSuccess != null -> {
                attemptPosition++
                successAdapter = previousSuccessInstance.loadable
                successConfiguration = previousSuccessInstance.instanceSuccessConfiguration
                instanceSuccess = previousSuccessInstance.instanceSuccess
                previousSuccessInstance.instanceSuccess!!
            }

            else -> {
                attemptPosition++
                tryConfig(configuration)
            }
        }
    }

    private fun isConfidenceNone(configuration: WaterfallAdapterConfiguration) =
        configuration.confidence == WaterfallAdapterConfiguration.CONFIDENCE_NONE

    private suspend fun tryConfig(configuration: WaterfallAdapterConfiguration): InternalInstanceResult.Attempted {
        return when (val result = adapterLoader.load(configuration)) {
            is Either.Success -> {
                XMediatorLogger.info(Category.waterfall) {
                    "(lid:($lifecycleId) ($uuid) ${configuration.name} instance success after ${result.value.latency} ms. CPM: ${configuration.ecpm}"
                }
                XMediatorLogger.debug(Category.waterfall) {
                    "(lid:($lifecycleId) ($uuid) ${configuration.name} creativeId: ${result.value.creativeId}"
                }
                successAdapter = result.value.adapter
                successConfiguration = configuration
                val instanceSuccess = result.value.toSuccessReport(configuration)
                this.instanceSuccess = instanceSuccess
                return instanceSuccess
            }
            is Either.Error -> {
                XMediatorLogger.debug(Category.waterfall) {
                    "(lid:($lifecycleId) ($uuid) ${configuration.name} instance failed after ${result.error.latency} ms: ${result.error.adapterLoadError}"
                }
                result.error.toFailureReport(configuration)
            }
        }
    }

    private fun isAdapterAlreadyFill(): Boolean {
        return successAdapter != null
    }

    private fun isConfidenceLow(configuration: WaterfallAdapterConfiguration): Boolean {
        return timeProvider.nowInMilliseconds() > maxConfidenceTimeout &&
                configuration.confidence < confidenceThreshold
    }

    private fun skippedFailureReport(
        configuration: WaterfallAdapterConfiguration,
        reason: String
    ): InternalInstanceResult.Failure {
        return AdapterLoadError.Skipped(reason).let {
            InternalInstanceResult.Failure(
                configuration.toInstanceInformation(),
                Duration.ZERO,
                it.toInstanceError()
            )
        }
    }

    // With live testing on and a network selected, only that network's instances are kept
    private suspend fun filterLiveTestingInstances(
        instances: List<WaterfallAdapterConfiguration>
    ): List<WaterfallAdapterConfiguration> {
        val adapter =
            if (!XMediatorToggles.liveTestingEnabled) null else DIComponent.getSelectedNetwork.execute()

        return if (adapter.isNullOrBlank()) {
            instances
        } else {
            instances.filter { it.name == adapter }
        }
    }
}
