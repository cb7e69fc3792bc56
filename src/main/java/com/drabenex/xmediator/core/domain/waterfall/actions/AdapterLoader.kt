/*
 * Loads one waterfall adapter under a single time budget. It gets a cached network wrapper for the
 * configured class, initializes the network on the main dispatcher, and builds a loadable from an
 * enriched copy of the config. It then waits for the loadable's listener callback. The steps are
 * chained with flatMap, so the first error skips the rest. The same TimeControl wraps both the
 * initialization and the load, and its elapsed time becomes the latency in either result.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeControl
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.infrastructure.repositories.LocalParamsPrebidRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.safeCall
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class AdapterLoader(
    private var uuid: String,
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val dispatchers: CoroutineDispatchers,
    internal val application: Application,
    internal val activityWeakReference: WeakReference<Activity>,
    internal val runOnMainThread: (action: () -> Unit) -> Unit = { action ->
        Handler(Looper.getMainLooper()).post {
            // The default posts to the main looper, so the action runs later rather than inline,
            // even when the caller is already on the main thread.
            action.invoke()
        }
    },
    private val loadableFactory: LoadableFactory,
    private val timeProvider: TimeProvider
) {

    // The returned Either carries the measured latency on both paths. A failure after the loadable
    // is created also destroys that loadable first.
    suspend fun load(config: WaterfallAdapterConfiguration): Either<AdapterLoadResult.Failure, AdapterLoadResult.Success> {
        // Created once, so both run calls and the final elapsedTime use the same instance.
        val control = TimeControl(config.timeout, timeProvider)

        XMediatorLogger.debug(Category.AdapterLoader) { "($uuid) ${config.name} (iid:${config.id}) $config" }

        return cachingMediationNetworkWrapperProvider.get(
            config.classname
        ).flatMap { wrapper ->
            control.run(AdapterLoadError.InitTimeout) {
                // The initialization result is dropped by mapSuccess, so the next step receives
                // the wrapper itself.
                initializeNetwork(wrapper, config)
            }.mapSuccess { wrapper }
        }.flatMap { wrapper ->
            log(config) { "Loading adapter" }
            // The map from getParams is copied without local_params_id. The three instance keys
            // are then put last, so they replace any params with the same names.
            val configWithEnrichedParams = config.copy(params = HashMap(getParams(config).filterKeys { it != "local_params_id" }).apply {
                put("ad_instance_uuid", uuid)
                put("ad_instance_partner_name", config.name)
                put("ad_instance_iid", config.id)
            })
            loadableFactory.create(wrapper, configWithEnrichedParams, application, activityWeakReference)
        }.flatMap { loadable ->
            val loadResult = control.run {
                // No error is passed here, unlike the initialization step, so this run uses
                // whatever default TimeControl applies.
                loadAdapter(loadable)
            }
            when (loadResult) {
                is Either.Success -> success(loadResult.value)
                // A failed load releases the adapter before the original error is reported
                is Either.Error -> destroyAdapter(loadable).flatMap { error(loadResult.error) }
            }
        }.toLoadResult(config, control.elapsedTime())
    }

    // A missing or non-string local_params_id falls back to an empty string key.
    private fun getParams(config: WaterfallAdapterConfiguration): Map<String, Any> =
        LocalParamsPrebidRepository.getAndForget(config.params["local_params_id"] as? String ?: "", config.params)

    suspend fun initializeNetwork(
        wrapper: MediationNetworkWrapper,
        config: WaterfallAdapterConfiguration
    ) = withContext(dispatchers.main) {
        // Passes this loader, which exposes application, activity and runOnMainThread to the
        // wrapper.
        wrapper.initializeNetwork(config, this@AdapterLoader)
    }

    suspend fun loadAdapter(loadable: Loadable) = withContext(dispatchers.main) {
        loadable.awaitLoad()
    }

    // Always returns Success, so the flatMap in load can chain straight into the original load
    // error.
    private suspend fun destroyAdapter(loadable: Loadable): Either<AdapterLoadError, Unit> = withContext(dispatchers.main) {
        loadable.destroy()
        Either.Success(Unit)
    }

    // The pair holds the loadable and the optional creative id reported by onLoaded.
    private fun Either<AdapterLoadError, Pair<Loadable, String?>>.toLoadResult(
        config: WaterfallAdapterConfiguration,
        latency: Duration
    ): Either<AdapterLoadResult.Failure, AdapterLoadResult.Success> = when (this) {
        is Either.Success -> {
            log(config) { "Load succeeded" }
            success(AdapterLoadResult.Success(latency, value.first, value.second))
        }

        is Either.Error -> {
            // The message embeds this Either's string form, which includes the load error.
            log(config) { "Load failed: $this" }
            error(AdapterLoadResult.Failure(latency, error))
        }
    }

    private fun log(config: WaterfallAdapterConfiguration, message: () -> String) {
        XMediatorLogger.info(Category.AdapterLoader) { "($uuid) ${config.name} (iid:${config.id}) ${message()}" }
    }

    // Bridges the listener-based load into a suspend call. The listener is set before load() so a
    // synchronous callback is not missed.
    private suspend fun Loadable.awaitLoad(): Either<AdapterLoadError, Pair<Loadable, String?>> =
        suspendCancellableCoroutine { continuation ->
            loadListener = object : LoadableListener {
                override fun onLoaded(creativeId: String?) {
                    // The isActive checks let only the first outcome resume the continuation.
                    // Later callbacks, or a throw after a callback, are ignored instead of
                    // resuming twice.
                    if (continuation.isActive) continuation.resume(success(this@awaitLoad to creativeId))
                }

                override fun onFailedToLoad(loadError: AdapterLoadError) {
                    if (continuation.isActive) continuation.resume(error(loadError))
                }
            }
            // The first lambda resumes with Unexpected if still active and is handed to safeCall
            // along with load().
            safeCall({ if (continuation.isActive) continuation.resume(error(AdapterLoadError.Unexpected)) }) {
                load()
            }
            // On cancellation the adapter is destroyed through runOnMainThread, because the
            // handler may run on any thread.
            continuation.invokeOnCancellation {
                runOnMainThread { destroy() }
            }
        }

}
