/*
 * Turns the loosely typed mediation config map into Fyber init settings. The companion's
 * createFrom reads each known key through its string form and returns either the built params or
 * InvalidConfiguration.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class FyberInitParams(
    val appId: String,
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val resetConsent: Boolean,
) {

    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError.InvalidConfiguration, FyberInitParams> {
            val appId = params["app_id"]?.toString()
            // toBoolean is true only for a case-insensitive "true", so "yes" or "1" give false
            // while a missing key stays null; only resetConsent falls back to false.
            val hasUserConsent = params["com_drabenex_xmediator_has_user_consent"]?.toString()?.toBoolean()
            val doNotSell = params["com_drabenex_xmediator_do_not_sell"]?.toString()?.toBoolean()
            val resetConsent = params["reset_consent"]?.toString()?.toBoolean() ?: false

            return when {
                // Only appId is checked: null, empty or whitespace-only such as " " fails, while
                // unexpected flag values never cause an error.
                appId.isNullOrBlank() -> error(AdapterLoadError.InvalidConfiguration)
                else -> success(FyberInitParams(appId, hasUserConsent, doNotSell, resetConsent))
            }
        }
    }
}
