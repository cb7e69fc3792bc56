/*
 * Turns a raw settings map into Pangle start-up parameters. It returns the parsed values, or it
 * logs the map under the pangle category and returns an InvalidConfiguration error. Only a
 * non-blank string app id is required.
 */
package com.drabenex.xmediator.mediation.pangle.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangle

data class PangleInitParams(val appId: String, val debug: Boolean, val hasUserConsent: Boolean?, val doNotSell: Boolean?) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, PangleInitParams> {
            val appId = params["app_id"] as? String
            // Stringifying first accepts a Boolean or a string such as "TRUE" in any case, and a
            // missing key becomes "null" and so false.
            val debug = params["test"].toString().toBoolean()
            // A missing value, or one that is not a real Boolean (such as the string "true"),
            // becomes null rather than false.
            val hasUserConsent = params["com_drabenex_xmediator_has_user_consent"] as? Boolean
            val doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean
            return if (!appId.isNullOrBlank()) {
                success(PangleInitParams(appId, debug, hasUserConsent, doNotSell))
            } else {
                XMediatorLogger.error(Category.pangle, PangleInitParamsCompanionCreateFromClosure(params))
                error(AdapterLoadError.InvalidConfiguration)
            }
        }
    }
}
