package com.drabenex.xmediator.core.infrastructure.errortracking.common

import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.RulesRepository

class ErrorAttributionService(private val rulesRepository: RulesRepository) {

    // The first rule (in the repository's order) with a bundle that prefixes the class of any frame
    fun findRelatedError(stackTrace: Array<StackTraceElement>): ErrorRule? =
        rulesRepository.findAllRules().firstOrNull { rule ->
            stackTrace.any { element -> rule.bundles.any { bundle -> element.className.startsWith(bundle) } }
        }
}
