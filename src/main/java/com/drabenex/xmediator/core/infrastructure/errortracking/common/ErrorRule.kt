package com.drabenex.xmediator.core.infrastructure.errortracking.common

// A partner an error is attributed to when a stack frame's class lies in one of its packages
data class ErrorRule(
    val partnerName: String,
    val bundles: Set<String>
) {
    val component: String
        get() = partnerName
}
