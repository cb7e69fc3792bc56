package com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository.ErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory

internal class CrashHandler(
    private val errorAttributionService: ErrorAttributionService,
    private val errorReportFactory: ErrorReportFactory,
    private val repository: ErrorReportsRepository
) {

    // Stores a report of each uncaught exception attributed to a partner (synchronously, the process is dying),
    // then hands the exception on to the handler that was installed before
    fun enable() {
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                errorAttributionService.findRelatedError(throwable.stackTrace)?.let { errorRule ->
                    repository.save(errorReportFactory.buildCrashReport(throwable, errorRule))
                }
            } catch (e: Throwable) {
                // Failures while reporting must not hide the crash
            }
            previousHandler?.uncaughtException(thread, throwable)
        }
    }
}
