/*
 * Builds per-placement Chartboost load settings from a string map. It requires a non-blank ad
 * location, defaults the mediation name, and returns the result or InvalidConfiguration as an
 * Either.
 */
package com.drabenex.xmediator.mediation.chartboost.entities

import com.chartboost.sdk.Mediation
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost

data class ChartboostLoadParams(
    val adLocation: String,
    val mediation: Mediation
) {
    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, ChartboostLoadParams> {
            val adLocation = params["ad_location"]
            // Only a missing key falls back to "XMediator"; an empty or blank mediation_name is
            // kept as is.
            val mediationName = params["mediation_name"] ?: "XMediator"

            // isNullOrBlank rejects absent, empty and whitespace-only values, so "  " fails; the
            // whole params map is logged with the warning.
            return if (adLocation.isNullOrBlank()) {
                XMediatorLogger.warning(Category.chartboost) { "Invalid Chartboost load params: $params" }
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                // The two literal strings are the same for every load and go unchanged into the
                // Chartboost Mediation object.
                success(ChartboostLoadParams(adLocation, Mediation(mediationName, "1.21.0", "9.2.1.2")))
            }
        }
    }
}
