/*
 * Records the params Fyber was last started with, so a later start with another app id can be
 * refused.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

// Fyber initializes once per process: another app id later is a re-initialization
internal class SingleInit {

    var lastInitParams: FyberInitParams? = null
        private set

    /**
     * Only appId is compared. A different recorded app id gives ReInitialization; otherwise the
     * answer is whether any start was recorded.
     */
    fun isInitializedFor(params: FyberInitParams): Either<AdapterLoadError, Boolean> {
        if (lastInitParams != null && lastInitParams?.appId != params.appId) {
            return error(AdapterLoadError.ReInitialization)
        }
        return success(lastInitParams != null)
    }

    /**
     * Overwrites the record without any check.
     */
    fun wasInitializedWith(params: FyberInitParams) {
        lastInitParams = params
    }
}
