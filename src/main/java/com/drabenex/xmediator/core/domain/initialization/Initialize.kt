/*
 * Runs the SDK start-up sequence as one coroutine on a background scope. It records consent and
 * user properties, fetches the init configuration, and then branches on the result. A failed fetch
 * is logged, recorded for the debugging suite and reported to initCallback, and the sequence stops
 * there. A successful one writes session parameters into the SessionParamsRepositoryDefault
 * object, enables error tracking and reports success. It then initializes all partner networks
 * concurrently, passes their combined MediationResult to mediationCallback and starts the ad
 * buffer. Many steps are gated by XMediatorToggles flags, so the same call can do more or less
 * work depending on those values.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.buffer.AdBufferService
import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams
import com.drabenex.xmediator.core.domain.initialization.entities.toInitPartner
import com.drabenex.xmediator.core.domain.initialization.utils.Init
import com.drabenex.xmediator.core.domain.logger.LocalLogsService
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallCache
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.AnrHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.action.SendErrors
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.healthcheck.HealthTracker
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.domain.context.MediationActivity
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds every collaborator that invoke needs. coroutineScope defaults to a new scope on the IO
 * dispatcher, so the launched work is not bound to any caller's lifecycle unless a scope is passed
 * in.
 */
internal class Initialize(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val initializationRequestFactory: InitializationRequestFactory,
    private val mediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val initializationRepository: InitializationRepository,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    internal val timeProvider: TimeProvider,
    private val statsRepository: StatsRepository,
    private val userPropertiesService: UserPropertiesService,
    private val coroutineScope: CoroutineScope = CoroutineScope(coroutineDispatchers.IO),
    private val crashHandler: CrashHandler,
    private val anrHandler: AnrHandler,
    private val sendErrors: SendErrors,
    private val appLifecycleLogger: AppLifecycleLogger,
    private val consentRepository: ConsentInformationRepository,
    private val adBufferService: AdBufferService,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val waterfallCache: WaterfallCache,
    private val xIfaProvider: XIfaProvider,
    private val localLogsService: LocalLogsService,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val appDetails: AppDetails,
    private val testDeviceSettingsRepository: TestDeviceSettingsRepository,
    private val gestureDetector: GestureDetector,
    private val dataStore: DataStore<Preferences>
) {

    /**
     * Returns the launched Job so callers can wait on it or cancel it. Both callbacks run on
     * coroutineDispatchers.main. initCallback is called once per run. mediationCallback is called
     * only on the success path, after initCallback.
     */
    operator fun invoke(
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit
    ): Job = coroutineScope.launch {
        subscribeToAppLifecycle()
        // The DataStore is handed to the consent repository before any other consent call in this
        // sequence.
        consentRepository.setDataStore(dataStore)
        updateConsent(initSettings.consentInformation)
        updateUserProperties(initSettings.userProperties)
        // The request is built only from the placement ids. Consent and user properties were
        // stored in the two previous steps.
        val request = initializationRequestFactory.build(initSettings.placementIds)
        val either = fetchInitConfigurations(request)

        // This runs after the fetch, whatever its outcome. On the failure path it still happens
        // before the early return.
        if (XMediatorToggles.isCleanSavedIsChildDirectedEnabled) {
            consentRepository.cleanSavedIsChildDirected()
        }

        // App details are recorded before the branch, so the debugging suite receives them whether
        // initialization succeeds or fails.
        setUpDebuggerSuiteAppDetails(appDetails)

        // return@launch ends the coroutine here. On failure no partner is initialized,
        // mediationCallback is never called and the buffer is not started.
        if (either is Either.Error) {
            logInitMessageFailure()
            setUpDebuggerSuiteInitializationError(either.error)
            XMediatorLogger.error(Category.Init) { either.invokeErrorLog }

            withContext(coroutineDispatchers.main) {
                initCallback.notifyInitFailure(either)
            }
            return@launch
        }
        // initCallback reports success before any partner network is initialized, so callers can
        // continue while partners are still starting. Session configuration is stored before that
        // report.
        if (either is Either.Success) {
            enableLocalLogs(either.value)
            logInitMessageSuccess()
            initMediationActivity()
            setupInitConfigurations(either.value)
            setupErrorTracking()

            XMediatorLogger.info(Category.Init) { setupInfoMessage }

            withContext(coroutineDispatchers.main) {
                initCallback.notifySuccess(either)
            }

            // Suspends until every partner attempt has returned, because initializeNetworks awaits
            // all of them.
            val result = initializeNetworks(either.value)
            XMediatorLogger.info(Category.Init) {
                "Networks initialization finished: ${result.networks.joinToString { toNetworkResultMessage(it) }}"
            }

            withContext(coroutineDispatchers.main) {
                mediationCallback.notifyMediationResult(result)
            }
            // The buffer starts only after mediationCallback has been given the network results.
            startBufferService(
                initSettings = initSettings,
                bufferConfiguration = either.value.bufferConfiguration
            )

            setUpDebuggerSuiteInitializationSuccessful(either.value)
        }
    }

    /**
     * Does nothing if the weak reference has been cleared or the toggle is off. Otherwise it
     * suspends in createAndWait before disabling the default activity in DIComponent.
     */
    private suspend fun initMediationActivity() {
        activityWeakReference.get()?.let {
            if (XMediatorToggles.useMediationActivity) {
                MediationActivity.createAndWait(it)
                DIComponent.disableDefaultActivity()
            }
        }
    }

    private fun startBufferService(
        initSettings: InitSettings,
        bufferConfiguration: BufferConfiguration?
    ) {
        // Three conditions must hold for the buffer to start: the toggle is on, the configuration
        // is non-null and it has at least one placement configuration. In every other case this is
        // a no-op.
        if (XMediatorToggles.isBufferEnabled) {
            bufferConfiguration?.takeIf { it.placementsConfigurations.isNotEmpty() }?.let {
                adBufferService.start(
                    test = initSettings.test,
                    verbose = initSettings.verbose,
                    activityWeakReference = activityWeakReference,
                    bufferConfiguration = it
                )
            }
        }
    }

    private suspend fun setUpDebuggerSuiteInitializationSuccessful(initResponse: InitResponse) {
        if (XMediatorToggles.isDebuggerSuiteEnabled) {
            debuggingSuiteRepository.setInitializationResult(
                initResponse.success()
            )
            logInAppTestingNetwork()
            // Shake detection needs both a test device and its own toggle. The success result and
            // the network log are recorded even when this check is false.
            if (testDeviceSettingsRepository.isTestDevice() &&
                XMediatorToggles.isDebuggerSuiteShakeDetectionEnabled
            ) {
                gestureDetector.start(activityWeakReference)
            }
        }
    }

    private suspend fun logInAppTestingNetwork() {
        val selectedNetwork: GetSelectedNetwork = com.drabenex.xmediator.core.di.DIComponent.getSelectedNetwork
        // Nothing is logged when execute returns null.
        selectedNetwork.execute()?.let { network ->
            XMediatorLogger.info(Category.debuggingSuite) {
                logInAppTestingNetworkMessage(networkName = network)
            }
        }
    }

    private fun setUpDebuggerSuiteAppDetails(appDetails: AppDetails) {
        if (XMediatorToggles.isDebuggerSuiteEnabled) {
            debuggingSuiteRepository.setAppDetails(appDetails)
        }
    }

    /**
     * Mirrors the success variant, but it only records the error, without network logging or
     * gesture setup.
     */
    private fun setUpDebuggerSuiteInitializationError(error: InitResult.Error) {
        if (XMediatorToggles.isDebuggerSuiteEnabled) {
            debuggingSuiteRepository.setInitializationResult(
                error.error()
            )
        }
    }

    /**
     * A null ConsentInformation leaves whatever consent the repository already holds untouched.
     */
    private suspend fun updateConsent(consentInformation: ConsentInformation?) {
        consentInformation?.let { consentRepository.save(it) }
    }

    private suspend fun subscribeToAppLifecycle() {
        appLifecycleLogger.subscribeToLifecycleEvents()
    }

    /**
     * The crash and ANR handlers are each gated by their own toggle. sendErrors runs if either
     * toggle is on. HealthTracker is initialized in every case, with no toggle.
     */
    private fun setupErrorTracking() {
        val isCrashTrackingEnabled = XMediatorToggles.crashTrackingEnabled
        val isAnrTrackingEnabled = XMediatorToggles.anrTrackingEnabled

        if (isCrashTrackingEnabled) {
            crashHandler.enable()
        }

        if (isAnrTrackingEnabled) {
            anrHandler.enable()
        }

        if (isCrashTrackingEnabled || isAnrTrackingEnabled) {
            sendErrors.execute()
        }
        HealthTracker.initialize(application)
    }

    /**
     * Null properties skip the update, so previously stored properties stay in place.
     */
    private fun updateUserProperties(userProperties: UserProperties?) {
        userProperties?.let { userPropertiesService.update(userProperties) }
    }

    /**
     * Any HttpError collapses into InitResult.Error.RequestFailed. Its details survive only in the
     * warning log. For example, a failed HTTP request yields Either.Error(RequestFailed) for
     * invoke to report.
     */
    private suspend fun fetchInitConfigurations(initializationRequest: InitializationRequest): Either<InitResult.Error, InitResponse> {
        XMediatorLogger.debug(Category.Init) {
            fetchInitConfigurationsDebugMessage(initializationRequest)
        }

        return when (val requestResult: Either<HttpError, InitResponse> =
            initializationRepository.find(initializationRequest = initializationRequest)) {
            is Either.Success -> requestResult.value.success()
            is Either.Error -> {
                XMediatorLogger.warning(Category.Init) {
                    fetchInitConfigurationsWarning(requestResult.error)
                }
                InitResult.Error.RequestFailed.error()
            }
        }
    }

    // Initializes every partner concurrently and collects their results
    private suspend fun initializeNetworks(initResponse: InitResponse): MediationResult =
        coroutineScope {
            // Each partner runs in its own async child of this scope. awaitAll returns results in
            // the same order as initResponse.partners. An empty partner list yields a
            // MediationResult with an empty list.
            val results = initResponse.partners
                .map { partner -> async { attemptNetworkInit(partner) } }
                .awaitAll()
            MediationResult(results)
        }

    private suspend fun setupInitConfigurations(initResponse: InitResponse) {
        // These values are written to the SessionParamsRepositoryDefault object, so they remain
        // after this call returns. A later successful init overwrites them.
        SessionParamsRepositoryDefault.sessionId = initResponse.sessionId
        SessionParamsRepositoryDefault.initParams = (
            InitParams(
                initTimeout = initResponse.initTimeout,
                auctionTimeout = initResponse.auctionTimeout
            )
        )
        SessionParamsRepositoryDefault.statsParams = StatsParams.fromStats(initResponse.stats)

        SessionParamsRepositoryDefault.partners = initResponse.partners

        // The same retry configuration is assigned to both fields. When it is null, both keep
        // their previous values.
        initResponse.retryLoadConfiguration?.let { retryLoadConfiguration ->
            SessionParamsRepositoryDefault.retryLoadConfiguration = retryLoadConfiguration
            SessionParamsRepositoryDefault.fullscreenAdsRetryConfiguration = retryLoadConfiguration
        }
        statsRepository.initLocalStore()
        remoteConfigRepository.save(initResponse.remoteConfig)
        // A null economicArea leaves the repository's current value unchanged.
        initResponse.economicArea?.let { consentRepository.updateEconomicArea(it) }
        // The waterfall cache is cleared last, after the new session parameters and remote config
        // have been stored.
        clearCircuitBreakerCache()
    }

    /**
     * Only cleans the cache when isCleanWaterfallCacheEnabled is on. It is internal, so it can be
     * called outside invoke.
     */
    internal suspend fun clearCircuitBreakerCache() {
        if (XMediatorToggles.isCleanWaterfallCacheEnabled) {
            waterfallCache.clean()
        }
    }

    /**
     * initTime defaults to the time at the call, which gives a per-partner duration. For example,
     * if initTime is 1000 and the later reading is 1250, the log says "in 250ms".
     */
    private suspend fun attemptNetworkInit(
        partner: Partner,
        initTime: Long = timeProvider.nowInMilliseconds()
    ): NetworkInitResult {
        // If no wrapper is found for partner.classname, the lookup error becomes the result and
        // initIfRequired is never called.
        val networkWrapper = when (
            val mediationNetworkWrapperEither = mediationNetworkWrapperProvider.get(
                partner.classname
            )
        ) {
            is Either.Error -> mediationNetworkWrapperEither.error.error()
            is Either.Success -> {
                mediationNetworkWrapperEither.value.initIfRequired(
                    initPartner = partner.toInitPartner(),
                    application = application,
                    activityWeakReference = activityWeakReference
                )
            }
        }
        // Both branches produce an Either, which create turns into a Success or Failure result
        // carrying the partner name.
        val result = NetworkInitResult.create(partner.name, networkWrapper)
        XMediatorLogger.debug(Category.Init) {
            "${toNetworkResultMessage(result)} in ${timeProvider.nowInMilliseconds() - initTime}ms"
        }
        return result
    }

    /**
     * This failure message is logged unconditionally. The success message depends on
     * initMessageLogEnabled.
     */
    private fun logInitMessageFailure() {
        Log.e("[WeldeDor]", "X3M SDK initialization failure.")
    }

    /**
     * The Xifa value is fetched and logged only when initMessageLogEnabled is on.
     */
    private suspend fun logInitMessageSuccess() {
        if (XMediatorToggles.initMessageLogEnabled) {
            Log.i("[WeldeDor]", "X3M SDK initialization success.")
            // Log XIFA
            Log.i("[WeldeDor]", "Xifa: ${xIfaProvider.provide()}")
        }
    }

    private suspend fun enableLocalLogs(initResponse: InitResponse) {
        localLogsService.update(initResponse)
    }

    /**
     * Used for both the per-partner debug log and the joined summary. For example, a Success named
     * A gives "A success", and a Failure named B gives "B failed with error " followed by the
     * error message.
     */
    internal fun toNetworkResultMessage(networkInitResult: NetworkInitResult): String {
        return when (networkInitResult) {
            is NetworkInitResult.Success -> "${networkInitResult.name} success"
            is NetworkInitResult.Failure -> "${networkInitResult.name} failed with error ${networkInitResult.error.message}"
        }
    }
}
