/*
 * Checks the InMobi init params and yields either the account id or an InvalidConfiguration error.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.inMobi

data class InMobiInitParams(
    val accountId: String
) {
    companion object {
        fun createFrom(params: Map<String, Any?>?): Either<AdapterLoadError, InMobiInitParams> {
            // A null map or a missing key gives null, and any other value is stringified, so a
            // number such as 12345 becomes "12345".
            val accountId = params?.get("account_id")?.toString()

            // A blank id such as "  " is rejected like a missing one, and the warning is logged
            // before the error is returned.
            return if (accountId.isNullOrBlank()) {
                XMediatorLogger.warning(Category.inMobi) { "Invalid InMobi init params: $params" }
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(InMobiInitParams(accountId))
            }
        }
    }
}
