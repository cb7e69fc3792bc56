/*
 * Remembers the params of the last recorded Chartboost start so that later starts can be checked
 * against them.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostInitParams

// Chartboost starts once per process: another app id later is a re-initialization
internal class SingleInit {

    var lastInitParams: ChartboostInitParams? = null
        private set

    /**
     * Only the app id is compared. With A recorded, asking for B gives ReInitialization and asking
     * for A gives true; with nothing recorded the answer is false.
     */
    fun isInitializedFor(params: ChartboostInitParams): Either<AdapterLoadError, Boolean> {
        if (lastInitParams != null && lastInitParams?.appId != params.appId) {
            return error(AdapterLoadError.ReInitialization)
        }
        return success(lastInitParams != null)
    }

    /**
     * Overwrites any earlier record unconditionally; the app-id check lives only in
     * isInitializedFor.
     */
    fun wasInitializedWith(params: ChartboostInitParams) {
        lastInitParams = params
    }
}
