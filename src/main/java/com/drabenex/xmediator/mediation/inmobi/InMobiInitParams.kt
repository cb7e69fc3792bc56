package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.inMobi

// sdkKey: the InMobi account id
data class InMobiInitParams(
    val sdkKey: String
) {
    companion object {
        fun createFrom(params: Map<String, Any?>?): Either<AdapterLoadError, InMobiInitParams> {
            val sdkKey = params?.get("account_id")?.toString()

            return if (sdkKey.isNullOrBlank()) {
                XMediatorLogger.warning(Category.inMobi) { "Invalid InMobi init params: $params" }
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(InMobiInitParams(sdkKey))
            }
        }
    }
}
