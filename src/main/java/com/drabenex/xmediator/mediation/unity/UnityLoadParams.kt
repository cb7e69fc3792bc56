/*
 * Parses the Unity placement id from the load params map. A missing or blank id fails with
 * InvalidConfiguration and a logged warning.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.unity

internal data class UnityLoadParams(
    val placementId: String
) {
    companion object {
        // Read as Any?: the params map also holds non-String values (consent flags)
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, UnityLoadParams> {
            // toString accepts non-String values, so a numeric 42 becomes the placement id "42".
            val placementId = params["placement_id"]?.toString()

            // isNullOrBlank also rejects ids made only of whitespace, such as "  ", and the smart
            // cast then makes placementId non-null.
            return if (placementId.isNullOrBlank()) {
                XMediatorLogger.warning(Category.unity) { "Invalid Unity load params: $params" }
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(UnityLoadParams(placementId))
            }
        }
    }
}
