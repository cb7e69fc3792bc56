package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource

/**
 * A demand-only instance to load; [payload] is the server-bid answer (adm) of a bidding instance, null in a waterfall.
 */
data class IronSourceLoadParams(
    val instanceId: String,
    val payload: String?
) {
    companion object {
        // Read as Any?: the params map also holds non-String values (consent flags)
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, IronSourceLoadParams> {
            val instanceId = params["instance_id"]?.toString()
            val payload = params["payload"]?.toString()

            return if (instanceId.isNullOrBlank()) {
                XMediatorLogger.warning(Category.ironSource) { "Invalid IronSource load params: $params" }
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(IronSourceLoadParams(instanceId, payload))
            }
        }
    }
}
