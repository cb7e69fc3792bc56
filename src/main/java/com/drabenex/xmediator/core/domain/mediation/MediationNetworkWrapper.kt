/*
 * Runs a network's initialization at most once at a time and shares its result, and builds ad
 * adapters with consent data added to their parameters. `initIfRequired` adds consent to the
 * partner and asks the network whether it is already initialized. If not, it returns any stored
 * failure, or starts a single IO job under the mutex. Every caller then joins that job and reads
 * the shared `initResult`. The three `create*` methods only delegate when the network is a
 * `MediationNetwork`, otherwise they return `UnsupportedType`.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import android.content.Context

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.consent.addConsentInformation
import com.drabenex.xmediator.core.domain.consent.putAdapterToggles
import com.drabenex.xmediator.core.domain.consent.putConsent
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class MediationNetworkWrapper(
    private val initializableNetwork: InitializableNetwork,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val statsRepository: StatsRepository,
    private val consentRepository: CMPEnrichedConsentRepository,
    private val timeProvider: TimeProvider,
) {

    /**
     * Guards the check-then-launch step, so two concurrent callers cannot each start an
     * initialization job.
     */
    private val mutex = Mutex()
    /**
     * Assigned only inside the init job. It is read after `join` or behind the `isInitialized`
     * check in `hasFailed`.
     */
    private lateinit var initResult: Either<AdapterLoadError, Unit>
    private lateinit var initJob: Job

    suspend fun initIfRequired(
        initPartner: InitPartner,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {

        val consentInfo = consentRepository.get()
        val partner = initPartner.addConsentInformation(consentInfo)
        val parameters = partner.params.putAdapterToggles()

        // An error from the check itself is returned unchanged. A `true` result returns success
        // without touching the job, the stored result or stats.
        when (val result = initializableNetwork.isInitialized(parameters, application)) {
            is Either.Error -> return result.error.error()
            is Either.Success -> if (result.value) return Unit.success()
        }

        // A previous failed initialization is not retried
        if (hasFailed()) return initResult

        mutex.withLock {
            // Also relaunches after an earlier job has completed. For example, if a previous job
            // succeeded but the network now reports not initialized, a fresh job runs. A stored
            // failure never gets this far because `hasFailed` returned first.
            if (jobNotStarted()) launchInitJob(partner, application, activityWeakReference)
        }

        // Joining outside the lock lets waiters share one job without holding the mutex. All of
        // them then read the same `initResult`.
        initJob.join()
        return initResult
    }

    fun getInitializableNetwork(): InitializableNetwork = initializableNetwork

    private fun hasFailed(): Boolean = ::initResult.isInitialized && initResult is Either.Error

    /**
     * True when no job was ever created or the last one is no longer active, whether completed or
     * cancelled.
     */
    private fun jobNotStarted(): Boolean = !::initJob.isInitialized || !initJob.isActive

    private fun launchInitJob(
        initPartner: InitPartner,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ) {
        // The job runs in its own scope rather than the caller's. Cancelling a waiting caller
        // therefore stops only its `join`, not the initialization.
        initJob = CoroutineScope(coroutineDispatchers.io).launch {
            initResult = try {
                val initBeginTime = timeProvider.nowInMilliseconds()
                // `initPartner` here is the consent-enriched partner, so only the adapter toggles
                // are added again.
                val parameters = initPartner.params.putAdapterToggles()
                val result = initializableNetwork.initialize(parameters, applicationContext, activity)
                if (result is Either.Success) {
                    // Timing is recorded only on success. For example, a begin time of 1000 and an
                    // end time of 1250 record 250 ms under the partner's name.
                    val initDuration = timeProvider.nowInMilliseconds() - initBeginTime
                    statsRepository.addInitializedNetwork(initPartner.name, initDuration)
                }
                result
            } catch (e: Throwable) {
                // Any thrown error becomes `Initialization`, so `initResult` is still set and
                // later calls return it through `hasFailed`.
                XMediatorLogger.error { "Network initialization failed: $e" }
                AdapterLoadError.Initialization.error()
            }
        }
    }

    suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Consent is fetched on every call, so each adapter gets the current consent state rather
        // than the state from initialization time.
        return if (initializableNetwork is MediationNetwork) {
            val consentInfo = consentRepository.get()
            val parameters = params.putConsent(consentInfo).putAdapterToggles()
            initializableNetwork.createInterstitialAdapter(parameters, application, activityWeakReference)
        } else AdapterLoadError.UnsupportedType.error()
    }

    suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        return if (initializableNetwork is MediationNetwork) {
            val consentInfo = consentRepository.get()
            val parameters = params.putConsent(consentInfo).putAdapterToggles()
            initializableNetwork.createRewardedAdapter(parameters, application, activityWeakReference)
        } else AdapterLoadError.UnsupportedType.error()
    }

    suspend fun createBannerAdapter(
        bannerSize: Banner.Size,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        return if (initializableNetwork is MediationNetwork) {
            // Converts the public banner size into the domain size type that the network's banner
            // factory takes.
            val size = BannerSize.from(bannerSize)
            val consentInfo = consentRepository.get()
            val parameters = params.putConsent(consentInfo).putAdapterToggles()
            initializableNetwork.createBannerAdapter(size, parameters, application, activityWeakReference)
        } else AdapterLoadError.UnsupportedType.error()
    }
}
