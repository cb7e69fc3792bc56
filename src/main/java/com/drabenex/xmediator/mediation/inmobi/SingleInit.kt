/*
 * Remembers the params of the last successful InMobi initialization, so later checks can say
 * whether init already happened and reject a different account id.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class SingleInit {

    var lastInitParams: InMobiInitParams? = null
        private set

    fun isInitializedFor(params: InMobiInitParams): Either<AdapterLoadError, Boolean> {
        // A stored init under another account id is an error, not false, so a second account gets
        // ReInitialization instead of looking uninitialized.
        if (lastInitParams != null && lastInitParams?.accountId != params.accountId) {
            return error(AdapterLoadError.ReInitialization)
        }
        return success(lastInitParams != null)
    }

    fun wasInitializedWith(params: InMobiInitParams) {
        lastInitParams = params
    }
}
