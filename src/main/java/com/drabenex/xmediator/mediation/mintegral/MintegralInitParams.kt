/*
 * Turns the raw network configuration map into typed Mintegral init parameters, or into an
 * InvalidConfiguration error. Both credentials must be non-blank strings, while the two consent
 * flags stay optional.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class MintegralInitParams(
    val appId: String,
    val appKey: String,
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?
) {
    companion object {
        fun createFrom(
            params: Map<String, Any?>
        ): Either<AdapterLoadError, MintegralInitParams> {
            // Safe casts turn a missing key or a value of the wrong type into null, so {"app_key":
            // 123} gives a null appKey and ends in InvalidConfiguration instead of throwing.
            val appId = params["app_id"] as? String
            val appKey = params["app_key"] as? String
            // A flag given as the string "true" is not a Boolean and becomes null, which
            // setupConsent treats as not supplied.
            val hasUserConsent = params["com_drabenex_xmediator_has_user_consent"] as? Boolean
            val doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean
            return if (!appId.isNullOrBlank() && !appKey.isNullOrBlank()) {
                MintegralInitParams(
                    appId = appId,
                    appKey = appKey,
                    hasUserConsent = hasUserConsent,
                    doNotSell = doNotSell
                ).success()
            } else {
                AdapterLoadError.InvalidConfiguration.error()
            }
        }
    }
}
