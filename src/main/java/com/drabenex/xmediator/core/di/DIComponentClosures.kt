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

internal object DIComponentImageDownloaderClosure2 : () -> ImageDownloader {
    override fun invoke(): ImageDownloader =
        OkHttpImageDownloader(okHttpClient = DIComponent.okHttpClient, cache = InMemoryImagesRepository())
}

internal object DIComponentUserPropertiesServiceExternalClosure2 : () -> UserPropertiesService {
    override fun invoke(): UserPropertiesService = DIComponent.userPropertiesService
}

internal object DIComponentUserPropertiesServiceClosure2 : () -> UserPropertiesServiceDefault {
    override fun invoke() = UserPropertiesServiceDefault()
}

internal object DIComponentBundleIdClosure2 : () -> String {
    override fun invoke(): String = DIComponent.application.packageName
}

internal object DIComponentAppVersionClosure2 : () -> String {
    override fun invoke(): String = try {
        DIComponent.application.packageManager.getPackageInfo(DIComponent.application.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}

internal object DIComponentLocalLogsServiceClosure2 : () -> LocalLogsService {
    override fun invoke(): LocalLogsService =
        DefaultLocalLogsService(testDeviceSettingsRepository = DIComponent.testDeviceSettingsRepository)
}

internal object DIComponentTestDeviceSettingsRepositoryClosure2 : () -> TestDeviceSettingsRepository {
    override fun invoke(): TestDeviceSettingsRepository = SharedPreferencesTestDeviceSettingsRepository(DIComponent.application)
}

internal object DIComponentLiveTestingRepositoryClosure2 : () -> SelectedNetworkRepository {
    override fun invoke(): SelectedNetworkRepository = SharedPreferencesSelectedNetworkRepository(DIComponent.application)
}

internal object DIComponentCoroutineDispatchersClosure2 : () -> CoroutineDispatchers {
    override fun invoke() = CoroutineDispatchers()
}

internal object DIComponentStandardClockTimeProviderClosure2 : () -> StandardClockTimeProvider {
    override fun invoke() = StandardClockTimeProvider()
}

internal object DIComponentUptimeClockTimeProviderClosure2 : () -> UptimeClockTimeProvider {
    override fun invoke() = UptimeClockTimeProvider()
}

internal object DIComponentErrorsRepositoryClosure2 : () -> FileErrorReportsRepository {
    override fun invoke() = FileErrorReportsRepository(
        context = DIComponent.application,
        timeProvider = DIComponent.standardClockTimeProvider,
    )
}

internal object DIComponentRulesRepositoryClosure2 : () -> DefaultRulesRepository {
    override fun invoke() = DefaultRulesRepository()
}

internal object DIComponentErrorAttributionServiceClosure2 : () -> ErrorAttributionService {
    override fun invoke() = ErrorAttributionService(rulesRepository = DIComponent.rulesRepository)
}

internal object DIComponentErrorMessageBuilderClosure2 : () -> ErrorMessageBuilder {
    override fun invoke() = ErrorMessageBuilder(deviceProvider = DIComponent.deviceProvider)
}

internal object DIComponentErrorReportFactoryClosure2 : () -> ErrorReportFactory {
    override fun invoke() = ErrorReportFactory(timeProvider = DIComponent.standardClockTimeProvider)
}

internal object DIComponentErrorHandlingScopeClosure2 : () -> CoroutineScope {
    override fun invoke() = CoroutineScope(SupervisorJob() + DIComponent.coroutineDispatchers.io)
}

internal object DIComponentCrashHandlerClosure2 : () -> CrashHandler {
    override fun invoke() = CrashHandler(
        errorAttributionService = DIComponent.errorAttributionService,
        errorReportFactory = DIComponent.errorReportFactory,
        repository = DIComponent.errorsRepository,
    )
}

internal object DIComponentAnrHandlerClosure2 : () -> AnrHandler {
    override fun invoke() = AnrHandler(
        context = DIComponent.application,
        errorAttributionService = DIComponent.errorAttributionService,
        saveAnr = SaveAnr(DIComponent.errorReportFactory, DIComponent.errorsRepository),
    )
}

internal object DIComponentInitializationApiClosure2 : () -> InitializationApi {
    override fun invoke(): InitializationApi = DIComponent.retrofit.create(InitializationApi::class.java)
}

internal object DIComponentWaterfallApiClosure2 : () -> WaterfallApi {
    override fun invoke(): WaterfallApi = DIComponent.retrofit.create(WaterfallApi::class.java)
}

internal object DIComponentNotifierApiClosure2 : () -> NotifierApi {
    override fun invoke(): NotifierApi = DIComponent.retrofit.create(NotifierApi::class.java)
}

internal object DIComponentErrorReportsApiClosure2 : () -> ErrorReportsApi {
    override fun invoke(): ErrorReportsApi = DIComponent.retrofit.create(ErrorReportsApi::class.java)
}

internal object DIComponentXIfaProviderClosure2 : () -> XIfaProvider {
    override fun invoke(): XIfaProvider = SharedPreferencesXIfaProvider(DIComponent.application)
}

internal object DIComponentPrebidPartnersRepositoryClosure2 : () -> PrebidPartnersRepository {
    override fun invoke() = PrebidPartnersRepository(sessionParamsRepository = SessionParamsRepositoryDefault)
}

internal object DIComponentInitializationRepositoryClosure2 : () -> InitializationRepositoryDefault {
    override fun invoke() = InitializationRepositoryDefault(initializationApi = DIComponent.initializationApi)
}

internal object DIComponentWaterfallCacheClosure2 : () -> WaterfallCache {
    override fun invoke(): WaterfallCache = DataStoreWaterfallCache(
        dataStore = getXMediatorDataStore(DIComponent.application, WATERFALL_CACHE_STORE),
        prebidPartnersRepository = DIComponent.prebidPartnersRepository,
    )
}

internal object DIComponentRemoteConfigRepositoryClosure2 : () -> RemoteConfigRepository {
    override fun invoke(): RemoteConfigRepository =
        DataStoreRemoteConfigRepository(dataStore = getXMediatorDataStore(DIComponent.application))
}

// With no settings from the remote config, the breaker opens after 3 server errors for 30 seconds
internal object DIComponentCircuitBreakerConfigClosure2 : () -> CircuitBreakerConfigurationDTO {
    override fun invoke(): CircuitBreakerConfigurationDTO =
        DIComponent.remoteConfigRepository.getConfig("circuit_breaker", CircuitBreakerConfigurationDTO::class.java)
            ?: CircuitBreakerConfigurationDTO(errorCountThreshold = 3, errorCodes = listOf(500, 502, 503, 504, 996, 997), openCircuitTime = 30_000L)
}

internal object DIComponentWaterfallRepositoryDefaultClosure2 : () -> WaterfallRepository {
    override fun invoke(): WaterfallRepository = WaterfallRepositoryDefault(api = DIComponent.waterfallApi)
}

internal object DIComponentWaterfallRepositoryWithCircuitBreakerClosure2 : () -> WaterfallRepository? {
    override fun invoke(): WaterfallRepository = WaterfallRepositoryDefault(
        api = WaterfallApiCircuitBreaker(
            api = DIComponent.waterfallApi,
            cache = DIComponent.waterfallCache,
            coroutineDispatchers = DIComponent.coroutineDispatchers,
            circuitBreakerConfig = DIComponent.circuitBreakerConfig,
        )
    )
}

internal object DIComponentDeviceProviderClosure2 : () -> DeviceProvider {
    override fun invoke(): DeviceProvider = DeviceProviderDefault(DIComponent.application, DIComponent.xIfaProvider)
}

internal object DIComponentAppStatusProviderClosure2 : () -> AppStatusProvider {
    override fun invoke(): AppStatusProvider = AppStatusProviderDefault()
}

internal object DIComponentInitializerClosure2 : () -> Initializer {
    override fun invoke() = Initializer()
}

internal object DIComponentGestureDetectorClosure2 : () -> GestureDetector {
    override fun invoke(): GestureDetector = OneShakeDetector(application = DIComponent.application)
}

internal object DIComponentDebuggingSuiteRepositoryClosure2 : () -> DebuggingSuiteRepository {
    override fun invoke(): DebuggingSuiteRepository = InMemoryDebuggingSuiteRepository()
}

internal object DIComponentGetSelectedNetworkClosure2 : () -> GetSelectedNetwork {
    override fun invoke() = GetSelectedNetwork(DIComponent.liveTestingRepository)
}

internal object DIComponentNetworkStatusServiceClosure2 : () -> NetworkStatusService {
    override fun invoke() = NetworkStatusService(DIComponent.debuggingSuiteRepository, DIComponent.networkStatusMapperService)
}

internal object DIComponentChildDirectedClearProcessorClosure2 : () -> ChildDirectedClearProcessor {
    override fun invoke() = ChildDirectedClearProcessor(consentRepository = DIComponent.consentRepository)
}
