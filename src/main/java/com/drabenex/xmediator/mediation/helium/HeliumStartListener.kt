/*
 * Completes a suspended Helium start with the SDK's answer to HeliumSdk.start.
 */
package com.drabenex.xmediator.mediation.helium

import com.chartboost.heliumsdk.HeliumSdk
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.entities.HeliumInitParams
import com.drabenex.xmediator.mediation.helium.utils.helium

// The answer of HeliumSdk.start: configures the SDK once it started
internal class HeliumStartListener(
    private val safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>,
    private val heliumInitParams: HeliumInitParams
) : HeliumSdk.HeliumSdkListener {

    /**
     * On success, SingleInit.configSdk runs and the flag is set before the continuation resumes,
     * so the resumed caller already sees the SDK as initialized. On error, only a warning is
     * logged and Initialization is returned, leaving the flag unchanged.
     */
    override fun didInitialize(error: Error?) {
        if (error == null) {
            SingleInit.configSdk(heliumInitParams)
            SingleInit.initialized = true
            safeContinuation.resume(success(Unit))
        } else {
            XMediatorLogger.warning(Category.helium) { "didInitialize with error: ${error.message}" }
            safeContinuation.resume(error(AdapterLoadError.Initialization))
        }
    }
}
