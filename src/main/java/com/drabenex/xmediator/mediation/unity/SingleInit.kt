/*
 * Records the params of a Unity start so that later starts can be checked against it.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

// Unity Ads starts once per process: a start with another game id is a re-initialization
internal class SingleInit {

    private var lastInitParams: UnityInitParams? = null

    /**
     * Returns success(false) before anything is recorded, success(true) for the same game id, and
     * ReInitialization for a different one; testMode is not compared.
     */
    fun isInitializedFor(params: UnityInitParams): Either<AdapterLoadError, Boolean> {
        if (lastInitParams != null && lastInitParams?.gameId != params.gameId) {
            return error(AdapterLoadError.ReInitialization)
        }
        return success(lastInitParams != null)
    }

    fun wasInitializedWith(params: UnityInitParams) {
        lastInitParams = params
    }
}
