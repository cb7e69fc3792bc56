/*
 * Parses the placement_id entry of the load params into a Long and returns either the params or
 * InvalidConfiguration.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.inMobi

// InMobi placement ids are numbers, sent as strings
internal data class InMobiLoadParams(
    val placementId: Long
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, InMobiLoadParams> {
            // toString runs first, so both a Long value and a numeric String parse. For example,
            // 1234L and "1234" both give 1234, while "abc" or a missing key gives null.
            val placementId = params["placement_id"]?.toString()?.toLongOrNull()

            return if (placementId == null) {
                XMediatorLogger.warning(Category.inMobi) { "Invalid InMobi load params: $params" }
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(InMobiLoadParams(placementId))
            }
        }
    }
}
