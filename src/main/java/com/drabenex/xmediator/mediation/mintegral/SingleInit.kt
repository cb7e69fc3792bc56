package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

// Mintegral starts once per process: a start with other params is a re-initialization
internal class SingleInit<T> {

    private var lastInitParams: T? = null

    fun isInitializedFor(params: T): Either<AdapterLoadError, Boolean> {
        if (lastInitParams != null && lastInitParams != params) {
            return error(AdapterLoadError.ReInitialization)
        }
        return success(lastInitParams != null)
    }

    fun wasInitializedWith(params: T) {
        lastInitParams = params
    }
}
