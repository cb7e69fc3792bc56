/*
 * Supplies the error attribution rules as a set, so each rule appears at most once.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common.repository

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule

interface RulesRepository {
    fun findAllRules(): Set<ErrorRule>
}
