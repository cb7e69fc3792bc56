/*
 * Shared helpers for timing a block, turning request exceptions into an Either of HttpError, safe
 * casts, and reading values from a load result. It also has UUID shortening, exception-swallowing
 * call wrappers and reverse lookup of enum constants by a property.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.net.SocketTimeoutException
import java.util.UUID

/**
 * The ApiRequest extension below returns this category.
 */
private val logCategory = Category("API-REQUEST")

fun <T> measureTimeAndReturn(
    timeProvider: TimeProvider,
    block: () -> T,
): Pair<Duration, T> {
    // The duration is end minus start in milliseconds; if the block throws, the exception
    // propagates and no duration is produced.
    val startTime = timeProvider.nowInMilliseconds()
    val result = block()
    val duration = Duration.fromMilliseconds(timeProvider.nowInMilliseconds() - startTime)
    return Pair(duration, result)
}

// Runs the request and maps any thrown exception to an HttpError
suspend fun <T> handleRequest(retrofitRequest: suspend () -> T): Either<HttpError, T> {
    return try {
        success(retrofitRequest())
    } catch (e: Throwable) {
        XMediatorLogger.error(Category.ApiRequest) { "Error: ${e.message}" }
        XMediatorLogger.debug(Category.ApiRequest) { "Stacktrace: ${e.stackTrace.joinToString("\n")}" }
        // A SocketTimeoutException becomes SocketTimeout; any other failure becomes Unexpected,
        // which carries the exception message.
        error(
            when (e) {
                is SocketTimeoutException -> HttpError.SocketTimeout
                else -> HttpError.Unexpected(e.message ?: "")
            },
        )
    }
}

val Category.Companion.ApiRequest
    get() = logCategory

inline fun <reified T> Any.asTypeOrNull(): T? = this as? T

inline fun <reified T> Any.asTypeOrDefault(defaultValue: T): T = this as? T ?: defaultValue

internal fun InternalLoadResult.getNetworkName(): String? {
    // Takes the first successful instance in list order; the result is null when none succeeded.
    val instance = this.instances.filterIsInstance<InternalInstanceResult.Success>().firstOrNull()
    return instance?.information?.name
}

internal fun InternalLoadResult.getImpressionTimeout(): Long =
    adConfiguration.impressionTimeout ?: 50L

/**
 * For example, 123e4567-e89b-12d3-a456-426614174000 gives 426614174000, the last dash-separated
 * group.
 */
fun UUID.short(): String = this.toString().split("-").last()

/**
 * Only Exception subclasses are caught, so Errors still propagate; the callback runs before the
 * logging, and the call then returns null.
 */
inline fun <T> safeCall(
    error: (exception: Exception) -> Unit = { },
    func: () -> T,
): T? {
    return try {
        func()
    } catch (e: Exception) {
        error(e)
        XMediatorLogger.warning { "(HelperMethods) safeCall: ${e.message}" }
        XMediatorLogger.debug { "(HelperMethods) safeCall: ${e.stackTraceToString()}" }
        null
    }
}

/**
 * Unlike the inline overload, this one returns the given fallback instead of null, and the
 * fallback is evaluated before func runs.
 */
fun <T> safeCall(
    result: T,
    func: () -> T,
): T {
    return try {
        func()
    } catch (e: Exception) {
        XMediatorLogger.warning { "(HelperMethods) safeCall: ${e.message}" }
        XMediatorLogger.debug { "(HelperMethods) safeCall: ${e.stackTraceToString()}" }
        result
    }
}

/**
 * Called on a property reference, for example Type::code.find(2), it returns the first constant in
 * declaration order whose property equals the value, or null.
 */
inline fun <reified T : Enum<T>, V> ((T) -> V).find(value: V): T? {
    return enumValues<T>().find { this(it) == value }
}
