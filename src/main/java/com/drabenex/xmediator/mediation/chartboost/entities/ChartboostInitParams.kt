/*
 * Holds the Chartboost app id and signature, built from the network's string params.
 */
package com.drabenex.xmediator.mediation.chartboost.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost

data class ChartboostInitParams(
    val appId: String,
    val appSignature: String
) {
    companion object {
        /**
         * Both keys must be present and not blank (null, empty or whitespace only). If either
         * fails, a warning is logged and InvalidConfiguration is returned; otherwise both strings
         * are kept exactly as given.
         */
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, ChartboostInitParams> {
            val appId = params["app_id"]
            val appSignature = params["app_signature"]

            return if (appId.isNullOrBlank() || appSignature.isNullOrBlank()) {
                XMediatorLogger.warning(Category.chartboost) { "Invalid Chartboost init params: $params" }
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(ChartboostInitParams(appId, appSignature))
            }
        }
    }
}
