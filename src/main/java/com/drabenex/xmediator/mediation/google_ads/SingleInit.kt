/*
 * Serializes the one-time start of Google Mobile Ads across callers. initialize takes a mutex and,
 * while the flag is false, runs the start closure on the main dispatcher through wrapCallback and
 * returns its result. Once the flag is set it returns success at once.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleInitParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Google Mobile Ads is initialized once per process
object SingleInit {

    private val mutex = Mutex()
    /**
     * Nothing in this object sets it; isInitialized reads it without taking the mutex.
     */
    internal var initialized = false

    fun isInitialized(): Either<AdapterLoadError, Boolean> = success(initialized)

    /**
     * Concurrent calls queue on the mutex, so a second caller waits for the first start to end and
     * then sees the flag as it was left.
     */
    suspend fun initialize(
        applicationContext: Context,
        initParams: GoogleInitParams
    ): Either<AdapterLoadError, Unit> = mutex.withLock {
        if (!initialized) {
            wrapCallback(Dispatchers.Main, SingleInitClosure(initParams, applicationContext))
        } else success(Unit)
    }
}
