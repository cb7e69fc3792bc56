/*
 * Turns the Helium init params map into HeliumInitParams, with a missing credential reported as an
 * Either error.
 */
package com.drabenex.xmediator.mediation.helium.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.utils.helium

data class HeliumInitParams(
    val appId: String,
    val appSignature: String,
    val test: Boolean,
    val verbose: Boolean,
    val consent: Consent
) {

    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, HeliumInitParams> {
            val appId = params["app_id"] as? String
            val appSignature = params["app_signature"] as? String
            // A missing key stringifies to "null", and toBoolean is true only for "true" in any
            // case, so an absent or other value reads false, while a String "true" or a Boolean
            // true reads true.
            val test = params["test"].toString().toBoolean()
            val verbose = params["verbose"].toString().toBoolean()

            // Both ids are required, and because of the as? casts a non-String value counts as
            // missing.
            return if (appId == null || appSignature == null) {
                error(AdapterLoadError.Initialization).also {
                    // The error is logged as a side effect of also, with the whole params map in
                    // the message.
                    XMediatorLogger.error(Category.helium) { "Missing app_id or app_signature in init params: $params" }
                }
            } else {
                // Consent.createFrom builds the consent from the same map.
                success(HeliumInitParams(appId, appSignature, test, verbose, Consent.createFrom(params)))
            }
        }
    }
}
