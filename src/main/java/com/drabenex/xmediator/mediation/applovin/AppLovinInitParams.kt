/*
 * Parses the backend's AppLovin init map into typed params. createFrom fails with
 * InvalidConfiguration only when sdk_key is missing, not a string, or blank. Every other field has
 * a default.
 */
package com.drabenex.xmediator.mediation.applovin

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.utils.appLovin

internal data class AppLovinInitParams(
    val sdkKey: String,
    val mediationName: String,
    val isTest: Boolean,
    val isVerbose: Boolean,
) {
    companion object {
        /**
         * A null map is read as empty, so it fails on the missing sdk_key.
         */
        fun createFrom(params: Map<String, String>?): Either<AdapterLoadError, AppLovinInitParams> {
            // The map also holds non-string values (consent), so each value is read as Any
            val values: Map<String, Any?> = params ?: emptyMap()
            val sdkKey = values["sdk_key"] as? String
            if (sdkKey.isNullOrBlank()) {
                XMediatorLogger.warning(Category.appLovin) { "Invalid AppLovin init params: $params" }
                return error(AdapterLoadError.InvalidConfiguration)
            }
            // mediation_name falls back to XMediator. test and verbose are true only when their
            // text reads "true" in any letter case, so "yes" or "1" give false.
            return success(
                AppLovinInitParams(
                    sdkKey = sdkKey,
                    mediationName = values["mediation_name"] as? String ?: "XMediator",
                    isTest = values["test"]?.toString()?.toBoolean() ?: false,
                    isVerbose = values["verbose"]?.toString()?.toBoolean() ?: false,
                )
            )
        }
    }
}
