/*
 * Records an application-not-responding event: the factory builds an ANR report from the
 * attributed rule, the message and the captured stack, and the repository stores it in one
 * synchronous call.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository.ErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory

class SaveAnr internal constructor(
    private val errorReportFactory: ErrorReportFactory,
    private val repository: ErrorReportsRepository
) {

    fun execute(errorRule: ErrorRule, anrMessage: String, stackTraceElements: Array<StackTraceElement>) {
        repository.save(errorReportFactory.buildAnrReport(errorRule, anrMessage, stackTraceElements))
    }
}
