/*
 * Holds the process-wide service graph for the mediation SDK and builds the per-ad objects that
 * use it. initialize stores the Application, app key, client version and HTTP client. Most
 * long-lived services are lazy singletons that are built on first access and then shared by every
 * ad. The create functions build a new object graph for each call: Initialize, banners,
 * interstitials, rewarded ads, waterfall resolvers, bid fetchers, notifiers and debugging-suite
 * view models. Each ad is keyed by a fresh short UUID that is passed to its logger, its notifier,
 * its loader and its bid fetcher, so these can be linked to one another.
 */
package com.drabenex.xmediator.core.di

import android.app.Activity
import android.app.Application
import android.content.Context

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.banner.BannerLifecycleHandler
import com.drabenex.xmediator.core.domain.banner.EmbeddableInflaterDefault
import com.drabenex.xmediator.core.domain.banner.Timer
import com.drabenex.xmediator.core.domain.buffer.AdBufferServiceDefault
import com.drabenex.xmediator.core.domain.consent.ChildDirectedClearProcessor
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.consent.LocalCMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.drabenex.xmediator.core.domain.core.StandardClockTimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.UptimeClockTimeProvider
import com.drabenex.xmediator.core.domain.fullscreen.Fullscreen
import com.drabenex.xmediator.core.domain.fullscreen.ResolveShowableAd
import com.drabenex.xmediator.core.domain.initialization.InitializationRequestFactory
import com.drabenex.xmediator.core.domain.initialization.Initialize
import com.drabenex.xmediator.core.domain.initialization.Initializer
import com.drabenex.xmediator.core.domain.initialization.RemoteConfigRepository
import com.drabenex.xmediator.core.domain.logger.LocalLogsService
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.stats.StatsRepositoryDefault
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.tracking.NotificationPayloadFactory
import com.drabenex.xmediator.core.domain.tracking.NotifierRepository
import com.drabenex.xmediator.core.domain.tracking.NotifierService
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesServiceDefault
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.BannerLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.InterstitialLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfall
import com.drabenex.xmediator.core.domain.waterfall.actions.RewardedLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallCache
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequestFactory
import com.drabenex.xmediator.core.infrastructure.api.InitializationApi
import com.drabenex.xmediator.core.infrastructure.api.NotifierApi
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerConfigurationDTO
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.AnrHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorMessageBuilder
import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.DefaultRulesRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.FileErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.action.SendErrors
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportsApi
import com.drabenex.xmediator.core.infrastructure.prebid.BannerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.BannerServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.RewardedBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.RewardedServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionsProvider
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.PrebidPartnersRepository
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.short
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingContract
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NotInitializedInAppNetworkTestingViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuContract
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action.GetAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action.GetNetworksInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.infrastructure.InMemoryNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.IntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.IntegrationReportNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.IntegrationReportViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService

import java.lang.ref.WeakReference
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

import okhttp3.OkHttpClient

import retrofit2.Retrofit

/**
 * As a Kotlin object there is one instance per process. Its state stays in place until the process
 * ends, and a second call to initialize overwrites the stored fields.
 */
internal object DIComponent {
    /**
     * Reading this before initialize throws IllegalStateException through error(), and the message
     * tells the caller to initialize the SDK first. Any lazy property or create function that
     * reaches this getter fails in the same way.
     */
    internal val application: Application
        get() = nullableApplication ?: error("Application should not be null. Make sure to call XMediator.initialize() before requesting any ads.")
    private var nullableApplication: Application? = null
    internal var clientVersion: String? = null
    /**
     * isInitialized treats this lateinit field as the marker of initialization. initialize assigns
     * nullableApplication first and appKey second, so the SDK counts as initialized only once both
     * are set.
     */
    internal lateinit var appKey: String
    /**
     * This is lateinit, so reading it before initialize throws
     * UninitializedPropertyAccessException rather than returning null.
     */
    internal lateinit var okHttpClient: OkHttpClient
    internal val networkRepository: NetworkRepository = InMemoryNetworkRepository()
    /**
     * This getter runs on every access, so the toggle is checked each time. A provider captured by
     * an object built earlier stays as it was, even if the toggle changes later.
     */
    internal val timeMeasurementTimeProvider: TimeProvider
        get() = if (XMediatorToggles.isLatencyFixDisabled) standardClockTimeProvider else uptimeClockTimeProvider
    /**
     * This is also a getter rather than a stored value, so each read asks HostSupplier for the
     * host again.
     */
    internal val xMediatorHost: String
        get() = HostSupplier.getHost()
    /**
     * This stays null until initialize runs, and it is replaced on every later call to initialize.
     */
    internal var adaptersVersionProvider: AdapterVersionsProvider? = null

    /**
     * The four fields are assigned before any other step. That way, later code that reads
     * application or appKey does not hit the error in the getter or an uninitialized lateinit.
     */
    fun initialize(application: Application, appKey: String, clientVersion: String?, okHttpClient: OkHttpClient) {
        nullableApplication = application
        this.appKey = appKey
        this.clientVersion = clientVersion
        this.okHttpClient = okHttpClient

        // When the toggle is off, statsRepository is not touched here. It is then built lazily on
        // first use elsewhere, and its initialize(application) is not called from this function.
        if (XMediatorToggles.devicePropertiesEnabled) {
            statsRepository.initialize(application)
        }

        // The provider is created and stored even when the toggle is off. In that case init() is
        // simply skipped.
        adaptersVersionProvider = AdapterVersionsProvider(application.applicationContext).also {
            if (XMediatorToggles.adapterVersionsEnabled) {
                it.init()
            }
        }
    }

    /**
     * This uses Kotlin's lateinit check, so it never throws. It returns true from the moment
     * appKey is assigned in initialize.
     */
    fun isInitialized(): Boolean =
        this::appKey.isInitialized

    /**
     * Each lazy property below uses Kotlin's default synchronized lazy. Its initializer runs at
     * most once, on first access from any thread, and every later read returns the same instance.
     */
    internal val imageDownloader: ImageDownloader by lazy(DIComponentImageDownloaderClosure)

    /**
     * The same user properties are exposed in two ways. Outside code gets the
     * UserPropertiesService interface, while the create functions in this object use the concrete
     * default type.
     */
    internal val userPropertiesServiceExternal: UserPropertiesService by lazy(DIComponentUserPropertiesServiceExternalClosure)

    internal val userPropertiesService: UserPropertiesServiceDefault by lazy(DIComponentUserPropertiesServiceClosure)

    /**
     * Two consent sources are kept. The plain repository goes to Initialize and the integration
     * report. The CMP-enriched one goes to request factories, notification payloads, bid fetching
     * and error reports.
     */
    internal val consentRepository: ConsentInformationRepository by lazy(DIComponentConsentRepositoryClosure)

    internal val cmpEnrichedConsentRepository: LocalCMPEnrichedConsentRepository by lazy(DIComponentCmpEnrichedConsentRepositoryClosure)

    internal val bundleId: String by lazy(DIComponentBundleIdClosure)

    internal val appVersion: String by lazy(DIComponentAppVersionClosure)

    /**
     * appDetails is private, but the same instance is shared by the initialization request, error
     * sending, waterfall requests and notification payloads.
     */
    private val appDetails: AppDetails by lazy(DIComponentAppDetailsClosure)

    internal val localLogsService: LocalLogsService by lazy(DIComponentLocalLogsServiceClosure)

    internal val testDeviceSettingsRepository: TestDeviceSettingsRepository by lazy(DIComponentTestDeviceSettingsRepositoryClosure)

    internal val liveTestingRepository: SelectedNetworkRepository by lazy(DIComponentLiveTestingRepositoryClosure)

    internal val coroutineDispatchers: CoroutineDispatchers by lazy(DIComponentCoroutineDispatchersClosure)

    /**
     * initialize calls initialize(application) on this instance only when devicePropertiesEnabled
     * is on. Every waterfall request factory, resolver and notifier shares this one instance.
     */
    internal val statsRepository: StatsRepositoryDefault by lazy(DIComponentStatsRepositoryClosure)

    /**
     * The standard and uptime providers are both lazy, and timeMeasurementTimeProvider decides
     * which one to hand out. A provider is only built once it is selected for the first time.
     */
    internal val standardClockTimeProvider: StandardClockTimeProvider by lazy(DIComponentStandardClockTimeProviderClosure)

    private val uptimeClockTimeProvider: UptimeClockTimeProvider by lazy(DIComponentUptimeClockTimeProviderClosure)

    internal val errorsRepository: FileErrorReportsRepository by lazy(DIComponentErrorsRepositoryClosure)

    internal val rulesRepository: DefaultRulesRepository by lazy(DIComponentRulesRepositoryClosure)

    internal val errorAttributionService: ErrorAttributionService by lazy(DIComponentErrorAttributionServiceClosure)

    private val errorMessageBuilder: ErrorMessageBuilder by lazy(DIComponentErrorMessageBuilderClosure)

    internal val errorReportFactory: ErrorReportFactory by lazy(DIComponentErrorReportFactoryClosure)

    /**
     * This scope is created once and given to every SendErrors built by createInitialize. Error
     * sending from repeated initializations therefore runs in the same scope.
     */
    private val errorHandlingScope: CoroutineScope by lazy(DIComponentErrorHandlingScopeClosure)

    private val crashHandler: CrashHandler by lazy(DIComponentCrashHandlerClosure)

    private val anrHandler: AnrHandler by lazy(DIComponentAnrHandlerClosure)

    /**
     * Initialize, every AdapterLoader and every GetBidsDefault share this single provider, so any
     * wrapper it caches is reused across all ads.
     */
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider by lazy(DIComponentCachingMediationNetworkWrapperProviderClosure)

    /**
     * The API properties below each have their own lazy initializer, and initializer, waterfall
     * and notifier APIs are exposed to the rest of the module.
     */
    internal val retrofit: Retrofit by lazy(DIComponentRetrofitClosure)

    internal val initializationApi: InitializationApi by lazy(DIComponentInitializationApiClosure)

    internal val waterfallApi: WaterfallApi by lazy(DIComponentWaterfallApiClosure)

    internal val notifierApi: NotifierApi by lazy(DIComponentNotifierApiClosure)

    private val errorReportsApi: ErrorReportsApi by lazy(DIComponentErrorReportsApiClosure)

    val xIfaProvider: XIfaProvider by lazy(DIComponentXIfaProviderClosure)

    internal val prebidPartnersRepository: PrebidPartnersRepository by lazy(DIComponentPrebidPartnersRepositoryClosure)

    private val initializationRepository: InitializationRepositoryDefault by lazy(DIComponentInitializationRepositoryClosure)

    internal val waterfallCache: WaterfallCache by lazy(DIComponentWaterfallCacheClosure)

    internal val remoteConfigRepository: RemoteConfigRepository by lazy(DIComponentRemoteConfigRepositoryClosure)

    /**
     * This is resolved lazily, once. A value read before the remote config holds its settings
     * stays cached for the rest of the process.
     */
    internal val circuitBreakerConfig: CircuitBreakerConfigurationDTO by lazy(DIComponentCircuitBreakerConfigClosure)

    // Uses the circuit breaker repository only when the toggle is on and the remote config provides its settings
    private fun getWaterfallRepository(): WaterfallRepository =
        if (XMediatorToggles.isCircuitBreakerEnabled && remoteConfigRepository.hasKey("circuit_breaker")) {
            // The choice is made each time a resolver is created. A resolver built before the
            // remote config has the "circuit_breaker" key keeps the default repository for its
            // whole life.
            waterfallRepositoryWithCircuitBreaker
        } else {
            waterfallRepositoryDefault
        }

    /**
     * Both repositories are lazy singletons, so the circuit-breaker variant is only built the
     * first time getWaterfallRepository selects it.
     */
    private val waterfallRepositoryDefault: WaterfallRepository by lazy(DIComponentWaterfallRepositoryDefaultClosure)

    private val waterfallRepositoryWithCircuitBreaker: WaterfallRepository by lazy(DIComponentWaterfallRepositoryWithCircuitBreakerClosure)

    private val notifierRepository: NotifierRepository by lazy(DIComponentNotifierRepositoryClosure)

    internal val deviceProvider: DeviceProvider by lazy(DIComponentDeviceProviderClosure)

    private val appStatusProvider: AppStatusProvider by lazy(DIComponentAppStatusProviderClosure)

    private val bufferService: AdBufferServiceDefault by lazy(DIComponentBufferServiceClosure)

    /**
     * Every call builds a new Initialize with new request factories and a new SendErrors, but they
     * share the lazy singletons above. The test and verbose flags are fixed into the request
     * factory and into SendErrors at this point. The activity is held through a WeakReference,
     * while the Application comes from the activity itself instead of the stored field.
     */
    fun createInitialize(activity: Activity, test: Boolean, verbose: Boolean): Initialize =
        Initialize(
            coroutineDispatchers = coroutineDispatchers,
            initializationRequestFactory = InitializationRequestFactory(
                test = test,
                verbose = verbose,
                appDetails = appDetails,
                deviceProvider = deviceProvider,
                appStatusProvider = appStatusProvider,
                consentRepository = cmpEnrichedConsentRepository,
                userPropertiesService = userPropertiesService
            ),
            mediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
            initializationRepository = initializationRepository,
            application = activity.application,
            activityWeakReference = WeakReference<Activity>(activity),
            timeProvider = timeMeasurementTimeProvider,
            statsRepository = statsRepository,
            userPropertiesService = userPropertiesService,
            crashHandler = crashHandler,
            anrHandler = anrHandler,
            sendErrors = SendErrors(
                scope = errorHandlingScope,
                repository = errorsRepository,
                errorMessageBuilder = errorMessageBuilder,
                errorReportsApi = errorReportsApi,
                appDetails = appDetails,
                userPropertiesService = userPropertiesService,
                sessionParamsRepository = SessionParamsRepositoryDefault,
                deviceProvider = deviceProvider,
                appStatusProvider = appStatusProvider,
                test = test,
                verbose = verbose,
                consentRepository = cmpEnrichedConsentRepository
            ),
            appLifecycleLogger = AppLifecycleLogger(),
            consentRepository = consentRepository,
            adBufferService = bufferService,
            remoteConfigRepository = remoteConfigRepository,
            waterfallCache = waterfallCache,
            xIfaProvider = xIfaProvider,
            localLogsService = localLogsService,
            debuggingSuiteRepository = debuggingSuiteRepository,
            appDetails = appDetails,
            testDeviceSettingsRepository = testDeviceSettingsRepository,
            gestureDetector = gestureDetector,
            dataStore = getXMediatorDataStore(activity.application),
        )

    /**
     * The cast uses the application context, so any Context whose applicationContext is an
     * Application is accepted. Otherwise error() throws an IllegalStateException. If the context
     * is not an Activity, the WeakReference is created holding null.
     */
    fun createBanner(context: Context, placementId: String, bannerSize: Banner.Size, test: Boolean = false, verbose: Boolean = false): Banner {
        val application = (context.applicationContext as? Application) ?: error("XMediator Banner context must be an Activity or Application!")
        val activityWeakReference = WeakReference<Activity>(context as? Activity)
        // One short UUID ties together this banner's logger, notifier, waterfall loader, bid
        // fetcher and refresh timer. The single notifierService is passed to both the waterfall
        // resolver and the ad notifier provider.
        val uuid: String = UUID.randomUUID().short()
        val adLogger = AdTypeLogger(AdType.BANNER.longName, uuid)
        val notifierService: NotifierService = createNotifierService(placementId, AdType.BANNER, uuid)
        // Every banner created here starts with AutorefreshTime.Never. No refresh interval is
        // taken from the arguments or the toggles.
        val autoRefreshTime: AutorefreshTime = AutorefreshTime.Never

        // The inflater gets the application context and never the activity, so the inflater itself
        // keeps no reference to an Activity.
        return Banner(
            placementId = placementId,
            uuid = uuid,
            embeddableInflater = EmbeddableInflaterDefault(
                context = context.applicationContext,
                bannerSize = bannerSize,
            ),
            resolveWaterfall = createResolveWaterfall(
                placementId = placementId,
                adType = AdType.BANNER,
                uuid = uuid,
                test = test,
                verbose = verbose,
                application = application,
                activityWeakReference = activityWeakReference,
                bannerSize = bannerSize,
                notifierService = notifierService
            ),
            autoRefreshTime = autoRefreshTime,
            autorefreshTimer = Timer(
                coroutineContext = SupervisorJob() + coroutineDispatchers.main,
                taskName = "Autorefresh",
                uuid = uuid,
            ),
            bannerLifecycleHandler = BannerLifecycleHandler(),
            coroutineDispatchers = coroutineDispatchers,
            getBidsDefault = createGetBidsDefault(
                placementId,
                BannerBidderAdapterFactory(getBannerSize(bannerSize)),
                BannerServerBidderAdapterFactory(),
                application,
                activityWeakReference,
                uuid
            ),
            retryLoadConfiguration = if (XMediatorToggles.bannerExponentialBackoffDisabled) {
                // When the toggle turns exponential backoff off, the banner gets the Disabled
                // configuration. Otherwise it gets the retry configuration currently held by
                // SessionParamsRepositoryDefault.
                RetryLoadConfiguration.Disabled
            } else {
                SessionParamsRepositoryDefault.retryLoadConfiguration
            },
            adNotifierProvider = AdNotifierProvider(
                notifierService = notifierService,
                timeProvider = timeMeasurementTimeProvider,
            ),
            adTypeLogger = adLogger,
        )
    }

    /**
     * Only the app bidder adapter is affected. With the toggle off, every banner bids as
     * Banner.Size.Phone, whatever size was requested, while the waterfall and the inflater still
     * get the real size.
     */
    private fun getBannerSize(bannerSize: Banner.Size): Banner.Size =
        if (XMediatorToggles.bannerAppBidderSizeEnabled) bannerSize else Banner.Size.Phone

    /**
     * Unlike createBanner, this does not check whether the context belongs to an Application, and
     * it builds neither a waterfall nor a bid fetcher. It hands ResolveShowableAd the shared
     * buffer service together with the placement, type, flags and a weak reference to the
     * activity.
     */
    private fun createFullscreen(adType: AdType, context: Context, placementId: String, test: Boolean = false, verbose: Boolean = false): Fullscreen {
        // If the context is not an Activity, the reference holds null from the start.
        val activityWeakReference = WeakReference<Activity>(context as? Activity)
        val uuid: String = UUID.randomUUID().short()
        val adLogger = AdTypeLogger(adType.longName, uuid)
        val notifierService: NotifierService = createNotifierService(placementId, adType, uuid)

        return Fullscreen(
            uuid = uuid,
            placementId = placementId,
            adType = adType,
            dispatchers = coroutineDispatchers,
            adTypeLogger = adLogger,
            adNotifierProvider = AdNotifierProvider(
                notifierService = notifierService,
                timeProvider = timeMeasurementTimeProvider,
            ),
            resolveShowableAd = ResolveShowableAd(
                placementId,
                adType,
                activityWeakReference,
                test,
                verbose,
                bufferService,
            )
        )
    }

    /**
     * The bidder factories are chosen from adType through the two extension functions below. This
     * helper is meant only for fullscreen types.
     */
    internal fun createFullscreenBids(placementId: String, adType: AdType, application: Application, activityWeakReference: WeakReference<Activity>, uuid: String): GetBidsDefault =
        createGetBidsDefault(placementId, adType.getBidderAdapter(), adType.getServerBidderAdapter(), application, activityWeakReference, uuid)

    fun createInterstitial(context: Context, placementId: String, test: Boolean = false, verbose: Boolean = false): Interstitial =
        Interstitial(createFullscreen(AdType.INTERSTITIAL, context, placementId, test, verbose))

    fun createRewarded(context: Context, placementId: String, test: Boolean = false, verbose: Boolean = false): Rewarded =
        Rewarded(createFullscreen(AdType.REWARDED, context, placementId, test, verbose))

    /**
     * Any value other than INTERSTITIAL maps to the rewarded factory, and that includes BANNER.
     */
    private fun AdType.getBidderAdapter(): BidderAdapterFactory =
        if (this == AdType.INTERSTITIAL) InterstitialBidderAdapterFactory()
        else RewardedBidderAdapterFactory()

    /**
     * The same rule applies here: only INTERSTITIAL gets the interstitial server factory, and
     * every other AdType gets the rewarded one.
     */
    private fun AdType.getServerBidderAdapter(): ServerBidderAdapterFactory =
        if (this == AdType.INTERSTITIAL) InterstitialServerBidderAdapterFactory()
        else RewardedServerBidderAdapterFactory()

    /**
     * bannerSize defaults to null. It is only required for BANNER, and a banner resolver built
     * without it throws in the when below. The repository is chosen by getWaterfallRepository at
     * the moment of this call.
     */
    internal fun createResolveWaterfall(placementId: String, adType: AdType, uuid: String, test: Boolean, verbose: Boolean, application: Application, activityWeakReference: WeakReference<Activity>, bannerSize: Banner.Size? = null, notifierService: NotifierService): ResolveWaterfall =
        ResolveWaterfall(
            placementId = placementId,
            waterfallRequestFactory = WaterfallRequestFactory(
                placementId,
                adType,
                test,
                verbose,
                sessionParamsRepository = SessionParamsRepositoryDefault,
                appDetails,
                deviceProvider,
                statsRepository,
                userPropertiesService,
                appStatusProvider,
                bannerSize = bannerSize,
                consentRepository = cmpEnrichedConsentRepository,
            ),
            repository = getWaterfallRepository(),
            adapterLoader = AdapterLoader(
                uuid = uuid,
                cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
                dispatchers = coroutineDispatchers,
                application = application,
                activityWeakReference = activityWeakReference,
                loadableFactory = when (adType) {
                    // The when has no else branch, so as an expression it must cover every AdType
                    // value. A new value would have to be added here as well.
                    AdType.BANNER -> BannerLoadableFactory(bannerSize ?: error("Banner size should not be null"))
                    AdType.INTERSTITIAL -> InterstitialLoadableFactory()
                    AdType.REWARDED -> RewardedLoadableFactory()
                },
                timeProvider = timeMeasurementTimeProvider,
            ),
            dispatchers = coroutineDispatchers,
            timeProvider = timeMeasurementTimeProvider,
            statsRepository = statsRepository,
            uuid = uuid,
            notifierService = notifierService,
            shouldPopulateExtras = XMediatorToggles.isPopulateExtrasEnabled,
            adType = adType,
            notifierEcpmService = com.weldedor.android.xmediator.core.di.DIComponent.notifiedEcpmService,
        )

    /**
     * The uuid ties this bid fetcher to the ad it belongs to. SessionParamsRepositoryDefault is
     * passed in as the configuration, and the caching provider, consent repository and time
     * provider are the shared singletons.
     */
    private fun createGetBidsDefault(placementId: String, bidderAdapter: BidderAdapterFactory, serverBidderAdapter: ServerBidderAdapterFactory, application: Application, activityWeakReference: WeakReference<Activity>, uuid: String): GetBidsDefault =
        GetBidsDefault.create(
            placementId = placementId,
            configuration = SessionParamsRepositoryDefault,
            bidderAdapterFactory = bidderAdapter,
            serverBidderAdapterFactory = serverBidderAdapter,
            cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
            cmpEnrichedConsentRepository = cmpEnrichedConsentRepository,
            timeProvider = timeMeasurementTimeProvider,
            application = application,
            activityWeakReference = activityWeakReference,
            uuid = uuid
        )

    /**
     * Each ad gets its own NotifierService for its placement, type and uuid, but all of them share
     * notifierRepository and statsRepository. The tracking toggle is read once, when the service
     * is created.
     */
    internal fun createNotifierService(placementId: String, adType: AdType, uuid: String): NotifierService =
        NotifierService(
            payloadFactory = NotificationPayloadFactory(
                placementId,
                adType,
                appDetails,
                userPropertiesService,
                SessionParamsRepositoryDefault,
                deviceProvider,
                cmpEnrichedConsentRepository,
            ),
            notifierRepository = notifierRepository,
            statsRepository = statsRepository,
            shouldTrack = XMediatorToggles.trackingEnabled,
            uuid = uuid,
        )

    internal val initializer: Initializer by lazy(DIComponentInitializerClosure)

    private val gestureDetector: GestureDetector by lazy(DIComponentGestureDetectorClosure)

    internal val debuggingSuiteRepository: DebuggingSuiteRepository by lazy(DIComponentDebuggingSuiteRepositoryClosure)

    internal val getSelectedNetwork: GetSelectedNetwork by lazy(DIComponentGetSelectedNetworkClosure)

    internal val networkStatusService: NetworkStatusService by lazy(DIComponentNetworkStatusServiceClosure)

    internal val childDirectedClearProcessor: ChildDirectedClearProcessor by lazy(DIComponentChildDirectedClearProcessorClosure)

    internal val networkStatusMapperService: NetworkStatusMapperService by lazy(DIComponentNetworkStatusMapperServiceClosure)

    /**
     * Before initialize, this returns a not-initialized presenter. That way, opening the report
     * does not reach the application getter, which would throw.
     */
    internal fun createDebuggerSuitePresenter(): IntegrationReportContract {
        return if (isInitialized()) {
            IntegrationReportViewModel(
                getAppInfo = GetAppInfo(
                    context = application.applicationContext,
                    debuggingSuiteRepository = debuggingSuiteRepository,
                    xIfaProvider = xIfaProvider,
                    consentInformationRepository = consentRepository,
                ),
                getNetworksInfo = GetNetworksInfo(
                    debuggingSuiteRepository = debuggingSuiteRepository,
                    networkStatusService = networkStatusService
                )
            )
        } else {
            IntegrationReportNotInitialized()
        }
    }

    /**
     * The main menu falls back in the same way before initialization. The ClearSelectedNetwork it
     * gets is new, but it works on the shared liveTestingRepository.
     */
    internal fun createMainMenuViewModel(): MainMenuContract {
        return if (isInitialized()) {
            MainMenuViewModel(
                getSelectedNetwork,
                clearSelectedNetwork = ClearSelectedNetwork(liveTestingRepository)
            )
        } else {
            MainMenuNotInitialized()
        }
    }

    /**
     * Both the save and clear actions are built around the same liveTestingRepository instance. A
     * network chosen here is therefore what getSelectedNetwork reads back, and it is also what the
     * main menu clears.
     */
    internal fun createInAppNetworkTestingViewModel(): InAppNetworkTestingContract {
        return if (isInitialized()) {
            InAppNetworkTestingViewModel(
                getTestableNetworks = GetTestableNetworks(debuggingSuiteRepository, networkStatusService),
                getSelectedNetwork = getSelectedNetwork,
                saveSelectedNetwork = SaveSelectedNetwork(liveTestingRepository),
                clearSelectedNetwork = ClearSelectedNetwork(liveTestingRepository)
            )
        } else {
            NotInitializedInAppNetworkTestingViewModel()
        }
    }
}
