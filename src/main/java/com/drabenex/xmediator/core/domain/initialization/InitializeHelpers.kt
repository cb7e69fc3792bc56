/*
 * Helpers for the init flow. Some build the log messages; others are extension functions that
 * invoke an init or mediation result callback straight from an Either or a result. notifySuccess
 * drops the response and reports only InitResult.Success.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest

/**
 * Defined on the error case of the Either, so the log line embeds the InitResult.Error through its
 * string form.
 */
internal val Either.Error<InitResult.Error>.invokeErrorLog: String
    get() = "XMediator initialization failed: $error"

internal const val setupInfoMessage = "XMediator initialization succeeded"

/**
 * Forwards only the wrapped error, so the callback gets the InitResult.Error itself rather than
 * the Either.
 */
internal fun ((InitResult) -> Unit).notifyInitFailure(either: Either.Error<InitResult.Error>) = this(either.error)

/**
 * The InitResponse inside either is ignored, and the callback always receives the
 * InitResult.Success object.
 */
internal fun ((InitResult) -> Unit).notifySuccess(either: Either.Success<InitResponse>) = this(InitResult.Success)

internal fun ((MediationResult) -> Unit).notifyMediationResult(result: MediationResult) = this(result)

internal fun fetchInitConfigurationsDebugMessage(request: InitializationRequest): String =
    "Requesting init configuration: $request"

internal fun fetchInitConfigurationsWarning(error: HttpError): String =
    "Init configuration request failed: ${error.message}"

internal fun logInAppTestingNetworkMessage(networkName: String): String =
    "In-app testing network selected: $networkName. Waterfalls only load that network."
