/*
 * Parses the backend's AppLovin load map into the zone id an adapter loads from.
 */
package com.drabenex.xmediator.mediation.applovin

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.utils.appLovin

data class AppLovinLoadParams(
    val zoneId: String
) {
    companion object {
        /**
         * Fails with InvalidConfiguration when zone_id is missing, not a string, or blank, and
         * logs a warning with the whole map first. For example, "  " fails and "abc" succeeds.
         */
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, AppLovinLoadParams> {
            // The map also holds non-string values (consent), so the value is read as Any
            val values: Map<String, Any?> = params
            val zoneId = values["zone_id"] as? String
            return if (zoneId.isNullOrBlank()) {
                XMediatorLogger.warning(Category.appLovin) { "Invalid AppLovin load params: $params" }
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(AppLovinLoadParams(zoneId))
            }
        }
    }
}
