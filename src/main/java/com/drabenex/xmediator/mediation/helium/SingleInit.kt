/*
 * Guards the Helium SDK start behind a coroutine Mutex, so concurrent initialize calls run one
 * after another. Each call checks the shared initialized flag before starting the SDK. The SDK's
 * start callback is turned into a suspending result through wrapCallback and a
 * HeliumStartListener. configSdk applies the test, debug and consent settings from the same init
 * params.
 */
package com.drabenex.xmediator.mediation.helium

import android.content.Context
import com.chartboost.heliumsdk.HeliumSdk
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.helium.entities.HeliumInitParams
import com.drabenex.xmediator.mediation.helium.utils.configConsent
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.coroutineContext

object SingleInit {

    private val mutex = Mutex()
    internal var initialized = false

    fun isInitialized(): Either<AdapterLoadError, Boolean> = success(initialized)

    suspend fun initialize(
        applicationContext: Context,
        heliumInitParams: HeliumInitParams
    ): Either<AdapterLoadError, Unit> = mutex.withLock {
        if (!initialized) {
            // Suspends while still holding the lock until the listener resumes safeContinuation,
            // so a second caller waits for the first start to finish before it reads initialized.
            wrapCallback<Either<AdapterLoadError, Unit>>(coroutineContext) { safeContinuation ->
                HeliumSdk.start(
                    applicationContext,
                    heliumInitParams.appId,
                    heliumInitParams.appSignature,
                    null, /* options */
                    HeliumStartListener(safeContinuation, heliumInitParams)
                )
            }
        } else success(Unit)
    }

    internal fun configSdk(heliumInitParams: HeliumInitParams) {
        HeliumSdk.setTestMode(heliumInitParams.test)
        HeliumSdk.setDebugMode(heliumInitParams.verbose)
        configConsent(heliumInitParams.consent)
    }

}
