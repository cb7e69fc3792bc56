/*
 * Supplies the factory functions that build the SDK's services. When invoked, each closure object
 * creates or fetches one dependency and takes everything it needs from DIComponent's members, so
 * dependencies resolve through the component rather than through chains built here. Since they are
 * objects implementing function types, they capture nothing and fit anywhere a () -> T provider is
 * expected. Most return a new instance on each call; the external user-properties closure instead
 * returns DIComponent's own instance. The groups cover error tracking, the backend APIs and
 * repositories, the device and app status providers, and the debugging suite.
 */
package com.drabenex.xmediator.core.di

import android.content.pm.PackageManager
import com.drabenex.xmediator.core.domain.consent.ChildDirectedClearProcessor
import com.drabenex.xmediator.core.domain.core.StandardClockTimeProvider
import com.drabenex.xmediator.core.domain.core.UptimeClockTimeProvider
import com.drabenex.xmediator.core.domain.initialization.Initializer
import com.drabenex.xmediator.core.domain.initialization.RemoteConfigRepository
import com.drabenex.xmediator.core.domain.logger.DefaultLocalLogsService
import com.drabenex.xmediator.core.domain.logger.LocalLogsService
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesServiceDefault
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallCache
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.infrastructure.api.InitializationApi
import com.drabenex.xmediator.core.infrastructure.api.NotifierApi
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApiCircuitBreaker
import com.drabenex.xmediator.core.infrastructure.datastore.DataStoreRemoteConfigRepository
import com.drabenex.xmediator.core.infrastructure.datastore.DataStoreWaterfallCache
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerConfigurationDTO
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.AnrHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action.SaveAnr
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorMessageBuilder
import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.DefaultRulesRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.FileErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportsApi
import com.drabenex.xmediator.core.infrastructure.providers.AppStatusProviderDefault
import com.drabenex.xmediator.core.infrastructure.providers.DeviceProviderDefault
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.PrebidPartnersRepository
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.SharedPreferencesTestDeviceSettingsRepository
import com.drabenex.xmediator.core.infrastructure.repositories.SharedPreferencesXIfaProvider
import com.drabenex.xmediator.core.infrastructure.repositories.WaterfallRepositoryDefault
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure.SharedPreferencesSelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryDebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryImagesRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OkHttpImageDownloader
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OneShakeDetector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * A new InMemoryImagesRepository is made on every call, so each downloader has its own image
 * cache, while the HTTP client is the shared DIComponent.okHttpClient.
 */
internal object DIComponentImageDownloaderClosure : () -> ImageDownloader {
    override fun invoke(): ImageDownloader =
        OkHttpImageDownloader(okHttpClient = DIComponent.okHttpClient, cache = InMemoryImagesRepository())
}

/**
 * Returns DIComponent's existing service, typed as the interface, so outside callers get the same
 * instance the SDK uses rather than a new one.
 */
internal object DIComponentUserPropertiesServiceExternalClosure : () -> UserPropertiesService {
    override fun invoke(): UserPropertiesService = DIComponent.userPropertiesService
}

/**
 * Builds the concrete UserPropertiesServiceDefault, keeping the concrete type, unlike the
 * interface-typed closure above.
 */
internal object DIComponentUserPropertiesServiceClosure : () -> UserPropertiesServiceDefault {
    override fun invoke() = UserPropertiesServiceDefault()
}

/**
 * The bundle id is the application's package name, the same name the app-version closure looks up.
 */
internal object DIComponentBundleIdClosure : () -> String {
    override fun invoke(): String = DIComponent.application.packageName
}

internal object DIComponentAppVersionClosure : () -> String {
    /**
     * Returns an empty string both when the package is not found and when versionName is null, so
     * callers never receive null.
     */
    override fun invoke(): String = try {
        DIComponent.application.packageManager.getPackageInfo(DIComponent.application.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}

/**
 * Local logging depends on DIComponent.testDeviceSettingsRepository.
 */
internal object DIComponentLocalLogsServiceClosure : () -> LocalLogsService {
    override fun invoke(): LocalLogsService =
        DefaultLocalLogsService(testDeviceSettingsRepository = DIComponent.testDeviceSettingsRepository)
}

internal object DIComponentTestDeviceSettingsRepositoryClosure : () -> TestDeviceSettingsRepository {
    /**
     * Both repositories built here and in the next closure take only the application.
     */
    override fun invoke(): TestDeviceSettingsRepository = SharedPreferencesTestDeviceSettingsRepository(DIComponent.application)
}

internal object DIComponentLiveTestingRepositoryClosure : () -> SelectedNetworkRepository {
    override fun invoke(): SelectedNetworkRepository = SharedPreferencesSelectedNetworkRepository(DIComponent.application)
}

internal object DIComponentCoroutineDispatchersClosure : () -> CoroutineDispatchers {
    override fun invoke() = CoroutineDispatchers()
}

/**
 * Each call gives a new clock provider; the standard clock is the one handed to the errors
 * repository and the error report factory below.
 */
internal object DIComponentStandardClockTimeProviderClosure : () -> StandardClockTimeProvider {
    override fun invoke() = StandardClockTimeProvider()
}

internal object DIComponentUptimeClockTimeProviderClosure : () -> UptimeClockTimeProvider {
    override fun invoke() = UptimeClockTimeProvider()
}

/**
 * Takes the application context and the standard clock, the same clock ErrorReportFactory
 * receives, so stored reports and built reports share one time source.
 */
internal object DIComponentErrorsRepositoryClosure : () -> FileErrorReportsRepository {
    override fun invoke() = FileErrorReportsRepository(
        context = DIComponent.application,
        timeProvider = DIComponent.standardClockTimeProvider,
    )
}

internal object DIComponentRulesRepositoryClosure : () -> DefaultRulesRepository {
    override fun invoke() = DefaultRulesRepository()
}

/**
 * Attribution rules come from DIComponent.rulesRepository; the crash and ANR handlers both receive
 * this service through DIComponent.errorAttributionService.
 */
internal object DIComponentErrorAttributionServiceClosure : () -> ErrorAttributionService {
    override fun invoke() = ErrorAttributionService(rulesRepository = DIComponent.rulesRepository)
}

/**
 * Error messages draw device details from DIComponent.deviceProvider, which DeviceProviderDefault
 * supplies in its own closure below.
 */
internal object DIComponentErrorMessageBuilderClosure : () -> ErrorMessageBuilder {
    override fun invoke() = ErrorMessageBuilder(deviceProvider = DIComponent.deviceProvider)
}

internal object DIComponentErrorReportFactoryClosure : () -> ErrorReportFactory {
    override fun invoke() = ErrorReportFactory(timeProvider = DIComponent.standardClockTimeProvider)
}

/**
 * SupervisorJob stops one failed child coroutine from cancelling the rest of the scope, and the
 * work runs on the IO dispatcher from CoroutineDispatchers.
 */
internal object DIComponentErrorHandlingScopeClosure : () -> CoroutineScope {
    override fun invoke() = CoroutineScope(SupervisorJob() + DIComponent.coroutineDispatchers.io)
}

/**
 * Crash handling and ANR handling share the attribution service, the report factory and the errors
 * repository.
 */
internal object DIComponentCrashHandlerClosure : () -> CrashHandler {
    override fun invoke() = CrashHandler(
        errorAttributionService = DIComponent.errorAttributionService,
        errorReportFactory = DIComponent.errorReportFactory,
        repository = DIComponent.errorsRepository,
    )
}

/**
 * The ANR handler wraps the report factory and the errors repository in a SaveAnr action, and it
 * also takes the application context.
 */
internal object DIComponentAnrHandlerClosure : () -> AnrHandler {
    override fun invoke() = AnrHandler(
        context = DIComponent.application,
        errorAttributionService = DIComponent.errorAttributionService,
        saveAnr = SaveAnr(DIComponent.errorReportFactory, DIComponent.errorsRepository),
    )
}

/**
 * The four API interfaces are all created from the one DIComponent.retrofit instance.
 */
internal object DIComponentInitializationApiClosure : () -> InitializationApi {
    override fun invoke(): InitializationApi = DIComponent.retrofit.create(InitializationApi::class.java)
}

internal object DIComponentWaterfallApiClosure : () -> WaterfallApi {
    override fun invoke(): WaterfallApi = DIComponent.retrofit.create(WaterfallApi::class.java)
}

internal object DIComponentNotifierApiClosure : () -> NotifierApi {
    override fun invoke(): NotifierApi = DIComponent.retrofit.create(NotifierApi::class.java)
}

internal object DIComponentErrorReportsApiClosure : () -> ErrorReportsApi {
    override fun invoke(): ErrorReportsApi = DIComponent.retrofit.create(ErrorReportsApi::class.java)
}

internal object DIComponentXIfaProviderClosure : () -> XIfaProvider {
    override fun invoke(): XIfaProvider = SharedPreferencesXIfaProvider(DIComponent.application)
}

/**
 * Uses the SessionParamsRepositoryDefault object directly rather than a DIComponent member.
 */
internal object DIComponentPrebidPartnersRepositoryClosure : () -> PrebidPartnersRepository {
    override fun invoke() = PrebidPartnersRepository(sessionParamsRepository = SessionParamsRepositoryDefault)
}

/**
 * Initialization requests go through DIComponent.initializationApi, created from retrofit above.
 */
internal object DIComponentInitializationRepositoryClosure : () -> InitializationRepositoryDefault {
    override fun invoke() = InitializationRepositoryDefault(initializationApi = DIComponent.initializationApi)
}

/**
 * Opens the datastore under WATERFALL_CACHE_STORE, separate from the default XMEDIATOR_STORE that
 * the remote config uses; getXMediatorDataStore hands back the same instance for a given name on
 * every call.
 */
internal object DIComponentWaterfallCacheClosure : () -> WaterfallCache {
    override fun invoke(): WaterfallCache = DataStoreWaterfallCache(
        dataStore = getXMediatorDataStore(DIComponent.application, WATERFALL_CACHE_STORE),
        prebidPartnersRepository = DIComponent.prebidPartnersRepository,
    )
}

internal object DIComponentRemoteConfigRepositoryClosure : () -> RemoteConfigRepository {
    /**
     * Remote config lives in the default xmediator datastore.
     */
    override fun invoke(): RemoteConfigRepository =
        DataStoreRemoteConfigRepository(dataStore = getXMediatorDataStore(DIComponent.application))
}

// With no settings from the remote config, the breaker opens after 3 server errors for 30 seconds
internal object DIComponentCircuitBreakerConfigClosure : () -> CircuitBreakerConfigurationDTO {
    /**
     * When getConfig returns null, these defaults apply; the codes listed are HTTP 500, 502, 503
     * and 504, plus the breaker's own UNKNOWN_HOST and SOCKET_TIMEOUT codes.
     */
    override fun invoke(): CircuitBreakerConfigurationDTO =
        DIComponent.remoteConfigRepository.getConfig("circuit_breaker", CircuitBreakerConfigurationDTO::class.java)
            ?: CircuitBreakerConfigurationDTO(errorCountThreshold = 3, errorCodes = listOf(500, 502, 503, 504, WaterfallApiCircuitBreaker.UNKNOWN_HOST, WaterfallApiCircuitBreaker.SOCKET_TIMEOUT), openCircuitTime = 30_000L)
}

internal object DIComponentWaterfallRepositoryDefaultClosure : () -> WaterfallRepository {
    /**
     * Talks to waterfallApi directly with no breaker; the next closure wraps that same api
     * instead.
     */
    override fun invoke(): WaterfallRepository = WaterfallRepositoryDefault(api = DIComponent.waterfallApi)
}

internal object DIComponentWaterfallRepositoryWithCircuitBreakerClosure : () -> WaterfallRepository {
    /**
     * The breaker sits between the repository and waterfallApi, and it receives the waterfall
     * cache, the dispatchers and the breaker configuration from DIComponent.
     */
    override fun invoke(): WaterfallRepository = WaterfallRepositoryDefault(
        api = WaterfallApiCircuitBreaker(
            api = DIComponent.waterfallApi,
            cache = DIComponent.waterfallCache,
            coroutineDispatchers = DIComponent.coroutineDispatchers,
            circuitBreakerConfig = DIComponent.circuitBreakerConfig,
        )
    )
}

internal object DIComponentDeviceProviderClosure : () -> DeviceProvider {
    /**
     * Device information needs the application and DIComponent.xIfaProvider.
     */
    override fun invoke(): DeviceProvider = DeviceProviderDefault(DIComponent.application, DIComponent.xIfaProvider)
}

internal object DIComponentAppStatusProviderClosure : () -> AppStatusProvider {
    override fun invoke(): AppStatusProvider = AppStatusProviderDefault()
}

internal object DIComponentInitializerClosure : () -> Initializer {
    override fun invoke() = Initializer()
}

internal object DIComponentGestureDetectorClosure : () -> GestureDetector {
    /**
     * The shake detector needs only the application.
     */
    override fun invoke(): GestureDetector = OneShakeDetector(application = DIComponent.application)
}

internal object DIComponentDebuggingSuiteRepositoryClosure : () -> DebuggingSuiteRepository {
    override fun invoke(): DebuggingSuiteRepository = InMemoryDebuggingSuiteRepository()
}

internal object DIComponentGetSelectedNetworkClosure : () -> GetSelectedNetwork {
    /**
     * The selected network is read through DIComponent.liveTestingRepository.
     */
    override fun invoke() = GetSelectedNetwork(DIComponent.liveTestingRepository)
}

internal object DIComponentNetworkStatusServiceClosure : () -> NetworkStatusService {
    /**
     * Network status combines DIComponent.debuggingSuiteRepository with
     * DIComponent.networkStatusMapperService.
     */
    override fun invoke() = NetworkStatusService(DIComponent.debuggingSuiteRepository, DIComponent.networkStatusMapperService)
}

internal object DIComponentChildDirectedClearProcessorClosure : () -> ChildDirectedClearProcessor {
    /**
     * Clearing for child-directed treatment acts on DIComponent.consentRepository.
     */
    override fun invoke() = ChildDirectedClearProcessor(consentRepository = DIComponent.consentRepository)
}
