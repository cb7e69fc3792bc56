/*
 * The ways an adapter load can fail. Most are singleton objects; RequestFailed carries an optional
 * code, message and reason, and Skipped carries a reason. toInstanceError maps each case one to
 * one onto the InstanceError reported upward, and the when is exhaustive, so a new case here needs
 * a mapping there.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

import com.drabenex.xmediator.core.api.entities.InstanceError

sealed class AdapterLoadError {
    object Initialization : AdapterLoadError()
    object InvalidConfiguration : AdapterLoadError()
    object ReInitialization : AdapterLoadError()
    object UnsupportedType : AdapterLoadError()
    object Unexpected : AdapterLoadError()
    object Timeout : AdapterLoadError()
    object InitTimeout : AdapterLoadError()

    data class RequestFailed(
        val code: Int? = null,
        val message: String? = null,
        val reason: String? = null,
    ) : AdapterLoadError()

    data class Skipped(val reason: String) : AdapterLoadError()

    /**
     * Prints only the class name, so a RequestFailed logs as "RequestFailed" without its code,
     * message or reason.
     */
    override fun toString(): String = javaClass.simpleName
}

fun AdapterLoadError.toInstanceError(): InstanceError = when (this) {
    AdapterLoadError.Initialization -> InstanceError.InitializationFailed
    // The InvalidConfiguration case is reported with the fixed string "params".
    AdapterLoadError.InvalidConfiguration -> InstanceError.InvalidConfiguration("params")
    AdapterLoadError.ReInitialization -> InstanceError.ReinitializationUnsupported
    AdapterLoadError.UnsupportedType -> InstanceError.UnsupportedType
    AdapterLoadError.Unexpected -> InstanceError.Unexpected
    AdapterLoadError.Timeout -> InstanceError.Timeout
    AdapterLoadError.InitTimeout -> InstanceError.InitTimeout
    is AdapterLoadError.RequestFailed -> InstanceError.LoadFailed(code, message, reason)
    is AdapterLoadError.Skipped -> InstanceError.Skipped(reason)
}
