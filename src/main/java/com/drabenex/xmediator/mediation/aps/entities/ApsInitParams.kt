/*
 * Turns an untyped parameter map into typed init params wrapped in an Either. A missing or
 * non-String app_id yields an Initialization error, which is logged with the whole map, while the
 * test and verbose flags never cause a failure.
 */
package com.drabenex.xmediator.mediation.aps.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.aps

internal data class ApsInitParams(
    val appId: String,
    val test: Boolean,
    val verbose: Boolean
) {

    companion object {
        fun create(params: Map<String, *>): Either<AdapterLoadError, ApsInitParams> {
            val appId = params["app_id"] as? String
            // A missing value becomes the text "null", and toBoolean is true only for "true" in
            // any case, so "TRUE" gives true but "yes", 1 or an absent key give false.
            val testMode = params["test"].toString().toBoolean()
            val verbose = params["verbose"].toString().toBoolean()

            return if (appId == null) {
                error(AdapterLoadError.Initialization).also {
                    XMediatorLogger.error(Category.aps) { "Missing app_id in init params: $params" }
                }
            } else {
                success(ApsInitParams(appId, testMode, verbose))
            }
        }
    }
}
