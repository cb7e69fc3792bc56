/*
 * Wraps a WaterfallApi with a circuit breaker that decides, per request, whether to call the
 * network or serve the last cached waterfall for the placement. find reads the shared atomic
 * state: Closed and HalfOpen go to the API, and Open goes to the cache. A successful API response
 * resets the error count, closes the circuit and saves the body to the cache. A failed response
 * counts toward the threshold only if its code is configured, and it may open the circuit. Opening
 * schedules a timer that later moves the state to HalfOpen, where the next failed API response of
 * any code reopens it.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.domain.banner.Timer
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallCache
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerConfigurationDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.short
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

internal class WaterfallApiCircuitBreaker(
    private val api: WaterfallApi,
    private val cache: WaterfallCache,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val circuitBreakerConfig: CircuitBreakerConfigurationDTO,
) : WaterfallApi {

    enum class CircuitState {
        Open, HalfOpen, Closed
    }

    /**
     * Counts only failures whose code is in the configured errorCodes, and is reset to zero by any
     * successful API response; opening the circuit does not reset it.
     */
    private val currentErrorCount = AtomicInteger(0)
    private var currentState: AtomicReference<CircuitState>
    /**
     * Uses a SupervisorJob on the IO dispatcher, and the open-circuit timer runs in this context.
     */
    private val coroutineScope: CoroutineScope
    private lateinit var openCircuitTimer: Timer

    companion object {
        /**
         * Synthetic status codes for failures that have no real HTTP response; callers receive
         * them through Response.error like server errors, and they count toward the threshold only
         * if listed in errorCodes.
         */
        const val UNKNOWN_HOST = 996
        const val UNKNOWN_HOST_MSG = "Unknown host catched"
        const val SOCKET_TIMEOUT = 997
        const val SOCKET_TIMEOUT_MSG = "Socket timeout catched"
        const val INVALID_CIRCUIT_STATE = 998
        const val INVALID_CIRCUIT_STATE_MSG = "Invalid circuit breaker state"
        const val CACHE_NOT_FOUND = 999
        const val CACHE_NOT_FOUND_MSG = "Cache not found"
    }

    init {
        XMediatorLogger.info(category = Category.circuitBreaker) { "Circuit breaker initialized with errorCountThreshold: ${circuitBreakerConfig.errorCountThreshold}, errorCodes: ${circuitBreakerConfig.errorCodes}, openCircuitTime: ${circuitBreakerConfig.openCircuitTime}" }
        currentState = AtomicReference(CircuitState.Closed)
        coroutineScope = CoroutineScope(SupervisorJob() + coroutineDispatchers.IO)
        openCircuitTimer = Timer(
            coroutineScope.coroutineContext,
            taskName = "Circuit breaker timer",
            uuid = UUID.randomUUID().short()
        )
    }

    override suspend fun find(waterfallRequestDTO: WaterfallRequestDTO): Response<WaterfallResponseDTO> {
        // A null branch is included for the platform-typed get(), and it answers with the
        // synthetic 998 error response.
        return when (currentState.get()) {
            CircuitState.Open -> retrieveFromCache(placementId = waterfallRequestDTO.placementId)
            CircuitState.HalfOpen, CircuitState.Closed -> retrieveFromApi(waterfallRequestDTO)
            null -> {
                XMediatorLogger.error(category = Category.circuitBreaker) { INVALID_CIRCUIT_STATE_MSG }
                Response.error(
                    INVALID_CIRCUIT_STATE,
                    INVALID_CIRCUIT_STATE_MSG.toResponseBody()
                )
            }
        }
    }

    private suspend fun retrieveFromApi(waterfallRequest: WaterfallRequestDTO): Response<WaterfallResponseDTO> {
        XMediatorLogger.info(category = Category.circuitBreaker) { "Retrieving waterfall from API" }
        val response = findWithExceptionMaps(api, waterfallRequest)
        if (response.isSuccessful) {
            // Closing on success is also what returns a HalfOpen circuit to Closed.
            changeStateToClosed()
            response.body()?.let {
                // A null body is not saved, so the cache keeps whatever waterfall it already held
                // for that placement.
                cache.save(placementId = waterfallRequest.placementId, audition = it)
            }
        } else {
            // For example, with threshold 3 and 500 among errorCodes, the fourth counted 500 since
            // the last success makes the count 4, which is greater than 3, and opens the circuit;
            // a 404 not in the list leaves the count unchanged but still reopens a HalfOpen
            // circuit.
            increaseErrorCount(response.code())
            changeStateToOpenWhenApplies()
        }

        return response
    }

    // Maps network failures to synthetic error responses so they count as circuit errors
    private suspend fun findWithExceptionMaps(
        api: WaterfallApi,
        waterfallRequest: WaterfallRequestDTO
    ): Response<WaterfallResponseDTO> {
        return try {
            api.find(waterfallRequest)
        } catch (exception: Throwable) {
            // Only these two exceptions are mapped, and any other Throwable propagates, leaving
            // the state and the count untouched.
            when (exception) {
                is UnknownHostException -> {
                    XMediatorLogger.debug(category = Category.circuitBreaker) { UNKNOWN_HOST_MSG }
                    Response.error(
                        UNKNOWN_HOST,
                        UNKNOWN_HOST_MSG.toResponseBody()
                    )
                }
                is SocketTimeoutException -> {
                    XMediatorLogger.debug(category = Category.circuitBreaker) { SOCKET_TIMEOUT_MSG }
                    Response.error(
                        SOCKET_TIMEOUT,
                        SOCKET_TIMEOUT_MSG.toResponseBody()
                    )
                }
                else -> throw exception
            }
        }
    }

    private fun changeStateToClosed() {
        XMediatorLogger.debug(category = Category.circuitBreaker) { "Circuit breaker state changed to closed" }
        currentErrorCount.set(0)
        currentState.set(CircuitState.Closed)
    }

    private suspend fun retrieveFromCache(placementId: String): Response<WaterfallResponseDTO> {
        XMediatorLogger.info(category = Category.circuitBreaker) { "Retrieving waterfall from cache" }
        val response = cache.get(placementId = placementId)
        // A cache miss while Open yields the synthetic 999 error; this path never changes the
        // count or the state.
        return if (response == null) Response.error(
            CACHE_NOT_FOUND,
            CACHE_NOT_FOUND_MSG.toResponseBody()
        ) else {
            Response.success(response)
        }
    }

    private fun increaseErrorCount(errorCode: Int) {
        if (circuitBreakerConfig.errorCodes.contains(errorCode)) {
            currentErrorCount.incrementAndGet()
            XMediatorLogger.info(category = Category.circuitBreaker) { "currentErrorCount: $currentErrorCount - error code received: $errorCode" }
        }
    }

    private fun changeStateToOpenWhenApplies() {
        // The comparison is strict, so a threshold of N needs N+1 counted errors since the last
        // success. The HalfOpen check opens the circuit on any failed response, even one not
        // counted.
        if (currentErrorCount.get() > circuitBreakerConfig.errorCountThreshold ||
            currentState.get() == CircuitState.HalfOpen
        ) {
            openCircuit()
        }
    }

    private fun openCircuit() {
        XMediatorLogger.debug(category = Category.circuitBreaker) { "Opening circuit" }
        currentState.set(CircuitState.Open)
        // After openCircuitTime the timer switches the state to HalfOpen, so the next find tries
        // the API again.
        openCircuitTimer.schedule(circuitBreakerConfig.openCircuitTime) {
            changeStateToHalfOpen()
        }
    }

    /**
     * In HalfOpen, requests reach the API, and the first response decides between Closed and Open.
     */
    private fun changeStateToHalfOpen() {
        XMediatorLogger.debug(category = Category.circuitBreaker) { "Circuit breaker state changed to half open" }
        currentState.set(CircuitState.HalfOpen)
    }
}
