/*
 * Parses a raw settings map into the placement id and privacy flags for one Pangle ad load. When
 * the placement id is missing, not a string, or blank, it logs the map and fails with
 * InvalidConfiguration.
 */
package com.drabenex.xmediator.mediation.pangle.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangle

data class PangleLoadParams(val placementId: String, val hasUserConsent: Boolean?, val doNotSell: Boolean?) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, PangleLoadParams> {
            val placementId = params["placement_id"] as? String
            // Consent flags stay null when absent or not a real Boolean, so they are left unset
            // rather than forced to false.
            val hasUserConsent = params["com_drabenex_xmediator_has_user_consent"] as? Boolean
            val doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean
            // An id made only of whitespace counts as missing.
            return if (!placementId.isNullOrBlank()) {
                success(PangleLoadParams(placementId, hasUserConsent, doNotSell))
            } else {
                XMediatorLogger.error(Category.pangle, PangleLoadParamsCompanionCreateFromClosure(params))
                error(AdapterLoadError.InvalidConfiguration)
            }
        }
    }
}
