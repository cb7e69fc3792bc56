/*
 * Runs Google Mobile Ads SDK startup as a function object that receives a SafeContinuation and
 * resumes it once the SDK reports completion. invoke only forwards to initialize. initialize
 * optionally turns off mediation adapter startup and then starts the SDK. The completion callback
 * marks SingleInit as initialized, logs, and resumes the caller with success.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleInitParams
import com.drabenex.xmediator.mediation.google_ads.utils.google
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus

internal class SingleInitClosure(private val initParams: GoogleInitParams, private val appContext: Context) : (SafeContinuation<Either<AdapterLoadError, Unit>>) -> Unit
{
    override operator fun invoke(continuation: SafeContinuation<Either<AdapterLoadError, Unit>>)
    {
        initialize(continuation)
    }

    fun initialize(continuation: SafeContinuation<Either<AdapterLoadError, Unit>>)
    {
        // Adapter startup is disabled before MobileAds.initialize, because the SDK reads this
        // setting when initialization starts.
        if (!initParams.initializeAdapters)
            MobileAds.disableMediationAdapterInitialization(appContext)

        MobileAds.initialize(appContext) { onInitialized(continuation, it) }
    }

    private fun onInitialized(
        continuation: SafeContinuation<Either<AdapterLoadError, Unit>>,
        status: InitializationStatus,
    )
    {
        // The returned InitializationStatus is not inspected, so every completion counts as
        // success. The SingleInit flag is set before resuming, so the resumed caller already sees
        // it as true.
        with(SingleInit) { initialized = true }
        XMediatorLogger.info(Category.google) { "Google Ads initialized" }
        continuation.resume(Unit.success)
    }
}
