/*
 * Remembers the params AppLovin was last initialized with and judges new requests against them.
 */
package com.drabenex.xmediator.mediation.applovin

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

// AppLovin is initialized once per process: another SDK key later is a re-initialization
internal class SingleInit {

    var lastInitParams: AppLovinInitParams? = null
        private set

    /**
     * No record gives false, and the same sdkKey gives true whatever the other fields hold. A
     * different sdkKey gives ReInitialization.
     */
    fun isInitializedFor(params: AppLovinInitParams): Either<AdapterLoadError, Boolean> {
        if (lastInitParams != null && lastInitParams?.sdkKey != params.sdkKey) {
            return error(AdapterLoadError.ReInitialization)
        }
        return success(lastInitParams != null)
    }

    fun wasInitializedWith(params: AppLovinInitParams) {
        lastInitParams = params
    }
}
