/*
 * Validates the init params map for IronSource. A non-blank app_key yields IronSourceInitParams
 * carrying the key, the fixed mediation name and the application context. Otherwise a warning with
 * the whole map is logged and InvalidConfiguration is returned.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource

internal data class IronSourceInitParams(
    val appKey: String,
    val mediationName: String,
    val applicationContext: Context
) {
    companion object {
        // Read as Any?: the params map also holds non-String values (consent flags)
        fun createFrom(applicationContext: Context, params: Map<String, Any?>?): Either<AdapterLoadError, IronSourceInitParams> {
            // A null map and a missing key both end up as null here. toString also accepts a
            // non-String value, so a numeric key becomes its text.
            val appKey = params?.get("app_key")?.toString()

            // isNullOrBlank rejects null, empty and whitespace-only keys alike.
            return if (appKey.isNullOrBlank()) {
                XMediatorLogger.warning(Category.ironSource) { "Invalid IronSource init params: $params" }
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(IronSourceInitParams(appKey, MEDIATION_NAME, applicationContext))
            }
        }
    }
}

// The mediation type IronSource is told it runs under
private const val MEDIATION_NAME = "XMediator"
