/*
 * Saves, lists and deletes error reports; save and delete each take one report per call.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport

interface ErrorReportsRepository {
    fun save(errorReport: ErrorReport)
    fun findAll(): List<ErrorReport>
    fun delete(errorReport: ErrorReport)
}
