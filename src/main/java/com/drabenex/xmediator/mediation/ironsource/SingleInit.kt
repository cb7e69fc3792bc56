/*
 * Tracks the last IronSource start so that a caller can skip or refuse another one.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

// IronSource starts once per process: a start with another app key is a re-initialization
internal class SingleInit {

    var lastInitParams: IronSourceInitParams? = null
        private set

    /**
     * Answers success(false) before any recorded start, success(true) for the same app key, and
     * ReInitialization for a different key. Only appKey is compared.
     */
    fun isInitializedFor(params: IronSourceInitParams): Either<AdapterLoadError, Boolean> {
        if (lastInitParams != null && lastInitParams?.appKey != params.appKey) {
            return error(AdapterLoadError.ReInitialization)
        }
        return success(lastInitParams != null)
    }

    /**
     * Call this after a start succeeds; until then, isInitializedFor keeps answering false.
     */
    fun wasInitializedWith(params: IronSourceInitParams) {
        lastInitParams = params
    }
}
