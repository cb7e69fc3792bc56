/*
 * Show failures of an adapter. The only case is ShowFailed, whose adapterCode and errorName return
 * code and message under other names.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterShowError {
    data class ShowFailed(val code: Int? = null, val message: String? = null) : AdapterShowError() {
        val adapterCode: Int? get() = code
        val errorName: String? get() = message
    }
}
