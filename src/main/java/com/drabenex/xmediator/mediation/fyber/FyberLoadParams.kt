/*
 * Parses the per-request config map into Fyber load settings each time an ad adapter is created.
 * createFrom returns InvalidConfiguration or the built params, and reads the consent keys under
 * the same names as the init params.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class FyberLoadParams(
    val spotId: String,
    val keywords: String?,
    val muteVideo: Boolean?,
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?
) {

    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, FyberLoadParams> {
            val spotId = params["spot_id"]?.toString()
            val keywords = params["keywords"]?.toString()
            // A present value other than "true", for example "1", maps to false, while absent keys
            // stay null so later consent updates can skip them.
            val muteVideo = params["mute_video"]?.toString()?.toBoolean()
            val hasUserConsent = params["com_drabenex_xmediator_has_user_consent"]?.toString()?.toBoolean()
            val doNotSell = params["com_drabenex_xmediator_do_not_sell"]?.toString()?.toBoolean()

            return when {
                // spot_id is the only required key; keywords are kept exactly as given, even when
                // blank.
                spotId.isNullOrBlank() -> error(AdapterLoadError.InvalidConfiguration)
                else -> success(FyberLoadParams(spotId, keywords, muteVideo, hasUserConsent, doNotSell))
            }
        }
    }
}
