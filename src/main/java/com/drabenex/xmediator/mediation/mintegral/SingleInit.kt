/*
 * Keeps the params of the last Mintegral start so that a later start can be skipped, or refused
 * when its credentials differ.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

// Mintegral starts once per process: a start with another app id or key is a re-initialization
internal class SingleInit {

    private var lastInitParams: MintegralInitParams? = null

    fun isInitializedFor(params: MintegralInitParams): Either<AdapterLoadError, Boolean> {
        // Both appId and appKey must match; a different value in either one returns
        // ReInitialization.
        if (lastInitParams != null && (lastInitParams?.appId != params.appId || lastInitParams?.appKey != params.appKey)) {
            return error(AdapterLoadError.ReInitialization)
        }
        // Gives false before any recorded start.
        return success(lastInitParams != null)
    }

    fun wasInitializedWith(params: MintegralInitParams) {
        lastInitParams = params
    }
}
