/*
 * Builds crash and ANR reports through one shared helper, which stamps each with a fresh id, the
 * provider's time, the rule's component, a thread count, a flattened stack trace and the active
 * toggles.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.service

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.nowInSeconds
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.common.toSingleLineString
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class ErrorReportFactory(
    private val timeProvider: TimeProvider
) {

    private val uuidGenerator: () -> String = ErrorReportFactoryUuidGeneratorClosure

    /**
     * A throwable without a message leaves the report's message null.
     */
    fun buildCrashReport(throwable: Throwable, errorRule: ErrorRule) =
        errorReport("crash", errorRule, throwable.message, throwable.stackTrace)

    /**
     * The caller passes the stack trace, as there is no throwable to read it from.
     */
    fun buildAnrReport(errorRule: ErrorRule, shortMsg: String, stacktrace: Array<StackTraceElement>) =
        errorReport("anr", errorRule, shortMsg, stacktrace)

    private fun errorReport(type: String, errorRule: ErrorRule, message: String?, stacktrace: Array<StackTraceElement>) =
        ErrorReport(
            id = uuidGenerator(),
            type = type,
            subtype = null,
            timestamp = timeProvider.nowInSeconds(),
            component = errorRule.component,
            message = message,
            threadCount = Thread.activeCount(),
            stackTrace = stacktrace.toSingleLineString(),
            activeToggles = XMediatorToggles.getAll()
        )
}
