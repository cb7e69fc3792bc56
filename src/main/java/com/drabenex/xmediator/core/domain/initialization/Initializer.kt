/*
 * Coordinates SDK start-up. Each call builds a remote logging appender from the app key and
 * settings. It then either rejects a different key, replays a stored success, retries only the
 * mediation networks, or runs the one-time full setup. Full setup wires DIComponent with an OkHttp
 * client that logs error responses and keeps cookies, then runs local logs, logger metadata,
 * device properties, strict mode and the mediation networks in order on an IO coroutine. The
 * nested state object holds the key, two once-only flags and the latest results; a ReInit or
 * RequestFailed result clears the key and initialized flag so a later call can try again.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.key
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.domain.logger.RemoteLoggingAppenderWrapper
import com.drabenex.xmediator.core.domain.logger.SharedPreferencesLoggerRepository
import com.drabenex.xmediator.core.domain.strictmode.StrictModeService
import com.drabenex.xmediator.core.infrastructure.api.interceptors.ResponseErrorLoggerInterceptor
import com.drabenex.xmediator.core.utils.AdvertisingIdRetriever
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Metadata
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.appenders.LocalLoggingAppender
import com.drabenex.xmediator.core.utils.networking.OkHttpClientSupplier
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient

internal class Initializer {
    private val initializationState = InitializationState()
    /**
     * Null until the first initialize call, so setupLogger does nothing before then; afterwards it
     * holds the wrapper built by the most recent call.
     */
    private var remoteLoggerWrapper: RemoteLoggingAppenderWrapper? = null

    fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ) {
        // Runs on every call, including rejected and repeated ones, so each call adds one more
        // appender to XMediatorLogger.
        buildLoggerWrapper(activity, initSettings, appKey).also {
            remoteLoggerWrapper = it
            XMediatorLogger.addLoggingAppender(it)
            setupLogger()
        }

        // Updates the remote appender a second time, after initialization has produced a result
        // and before the caller receives it.
        val decoratedInitCallback: (InitResult) -> Unit = {
            setupLogger()
            initCallback(it)
        }

        when {
            // Example: a first call with "A" stores "A". A later call with "B" gets ReInit and
            // leaves the state untouched, unless a RequestFailed result has cleared the key in
            // between, in which case "B" is accepted.
            initializationState.initializedWithDifferentKey(appKey) -> {
                XMediatorLogger.warning(Category.init, InitializerInitializeClosure(appKey))
                decoratedInitCallback(InitResult.Error.ReInit)
            }
            // Ensure XMediator is initialized only once per appKey
            // if calling initialize() with a different key, return InitResult.Error.ReInit
            else -> {
                initializationState.updateAppKey(appKey)
                // getAndSet returns the old value and sets true atomically, so only one caller
                // goes on to setup. A call made while setup is still running finds no stored
                // success and falls to onResultAbsent.
                if (initializationState.getAndSetIsInitialized()) {
                    // Already initialized: report the previous result if there is one
                    initializationState.executeForPreviousInitialization(
                        onResultPresent = InitializerInitializeResultPresentClosure(decoratedInitCallback, this, mediationCallback),
                        onResultAbsent = InitializerInitializeResultAbsentClosure,
                    )
                } else {
                    // This flag is never reset. DI, logging and device setup therefore run once
                    // per Initializer, and a call after a failure that cleared the initialized
                    // flag re-runs only the mediation networks.
                    if (initializationState.getAndSetInitialSetup()) {
                        retryXMediatorInit(activity, initSettings, appKey, decoratedInitCallback, mediationCallback)
                    } else {
                        initialSetup(activity, initSettings, appKey, decoratedInitCallback, mediationCallback)
                    }
                }
            }
        }
    }

    private fun initialSetup(
        activity: Activity,
        initSettings: InitSettings,
        appKey: String,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ) {
        // Checked only in the first setup, so turning verbose on in a retry adds no local
        // appender.
        if (initSettings.verbose) {
            XMediatorLogger.addLoggingAppender(LocalLoggingAppender())
        }
        // Must happen before the coroutine starts, because initLocalLogs, setLoggerMetadata and
        // initializeMediationNetworks all read from DIComponent.
        DIComponent.initialize(
            application = activity.application,
            appKey = appKey,
            clientVersion = initSettings.clientVersion,
            okHttpClient = getOkHttpClient(OkHttpClientSupplier.okHttpClient())
        )
        // The scope is not kept. Its steps run one after another, so the mediation networks start
        // only after local logs, metadata, device properties and strict mode are set up.
        CoroutineScope(Dispatchers.IO).launch {
            initLocalLogs()
            XMediatorLogger.info(Category.init, InitializerInitialSetupRunningClosure(appKey, initSettings))
            XMediatorLogger.debug(Category.init, InitializerInitialSetupAppVisibilityClosure(this@Initializer))

            // Set the device country and user id as logger metadata
            setLoggerMetadata(activity.applicationContext, getUserId(initSettings))
            initializeDeviceProperties(activity)
            initializeStrictModeService()
            initializeMediationNetworks(activity, initSettings, initCallback, mediationCallback)
        }
    }

    /**
     * DIComponent.initialize is not called again here, so in this path appKey reaches only the log
     * line; the state already stored it in initialize.
     */
    private fun retryXMediatorInit(
        activity: Activity,
        initSettings: InitSettings,
        appKey: String,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ) {
        XMediatorLogger.info(Category.init, InitializerRetryXMediatorInitClosure(appKey, initSettings))
        CoroutineScope(Dispatchers.IO).launch {
            initializeMediationNetworks(activity, initSettings, initCallback, mediationCallback)
        }
    }

    private fun initializeMediationNetworks(
        activity: Activity,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit
    ) {
        // Both callbacks record the result in the state before forwarding it. A later initialize
        // call therefore sees the stored success, and notifyMediationIfNeeded sees the stored
        // mediation result.
        DIComponent.createInitialize(activity, initSettings.test, initSettings.verbose).invoke(
            initSettings = initSettings,
            initCallback = { result ->
                initializationState.updateInitResult(result)
                initCallback(result)
            },
            mediationCallback = { result ->
                initializationState.updateMediationResult(result)
                mediationCallback(result)
            }
        )
    }

    /**
     * newBuilder derives a client that shares the supplied client's configuration. The added
     * CookieManager keeps cookies in memory only and accepts every cookie, including third-party
     * ones.
     */
    private fun getOkHttpClient(okHttpClient: OkHttpClient): OkHttpClient {
        val builder = okHttpClient
            .newBuilder()
            .addInterceptor(ResponseErrorLoggerInterceptor())
        val cookieManager = CookieManager().apply {
            setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        }
        return builder
            .cookieJar(JavaNetCookieJar(cookieManager))
            .build()
    }

    private suspend fun initializeDeviceProperties(activity: Activity) {
        // coroutineScope suspends until the block and every child it launches finish, so strict
        // mode and mediation setup wait for device properties.
        coroutineScope(InitializerInitializeDevicePropertiesClosure(activity, this@Initializer))
    }

    @Suppress("MagicNumber")
    fun getAppVisibility(): String {
        val state = ProcessLifecycleOwner.get().lifecycle.currentState
        // Lifecycle states are ordered, so INITIALIZED, CREATED and DESTROYED map to "background",
        // while STARTED and RESUMED map to "foreground".
        return if (state < Lifecycle.State.STARTED) "background" else "foreground"
    }

    private fun initializeStrictModeService() {
        if (XMediatorToggles.detectStrictModeViolationsEnabled) {
            StrictModeService().initialize()
        }
    }

    private suspend fun initLocalLogs() {
        DIComponent.localLogsService.init()
    }

    suspend fun initializeAdvertisingId(activity: Activity) {
        // The retrieved id is stored as a LOW info level custom device property under the ADS_IFA
        // key.
        AdvertisingIdRetriever().retrieveAdvertisingId(activity.applicationContext as Application).also {
            DeviceProperties.addCustomProperty(key(CustomKey.ADS_IFA) to it, InfoLevel.LOW)
        }

    }

    fun notifyMediationIfNeeded(mediationCallback: (MediationResult) -> Unit) {
        // Does nothing if no mediation result has been recorded yet; otherwise it replays the
        // latest one.
        initializationState.executeIfMediationResult(InitializerNotifyMediationIfNeededClosure(mediationCallback))
    }

    private suspend fun setLoggerMetadata(context: Context, userId: String?) {
        // When getUserId returns null, because consent is child-directed or no user id is set, the
        // user id comes from DIComponent.xIfaProvider instead.
        XMediatorLogger.setMetadata(
            Metadata(
                country = getDeviceCountry(context),
                userId = userId ?: DIComponent.xIfaProvider.provide()
            )
        )
    }

    private fun setupLogger() {
        remoteLoggerWrapper?.update()
    }

    /**
     * The repository gets the same consent-filtered user id as the logger metadata.
     */
    private fun buildLoggerWrapper(
        activity: Activity,
        initSettings: InitSettings,
        appKey: String,
    ) = RemoteLoggingAppenderWrapper(
        SharedPreferencesLoggerRepository(
            context = activity.applicationContext,
            userId = getUserId(initSettings),
            appKey = appKey
        )
    )

    /**
     * Child-directed consent hides the user id even when userProperties has one. A null consent or
     * a false or null flag passes userProperties.userId through.
     */
    private fun getUserId(initSettings: InitSettings): String? = when {
        initSettings.consentInformation?.isChildDirected == true -> null
        else -> initSettings.userProperties?.userId
    }

    private fun getDeviceCountry(context: Context): String {
        return when {
            // Before API N only the single configuration locale exists; from N on, the first entry
            // of the locale list is used. A null at any step yields an empty string.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.N -> context.resources.configuration?.locale?.country
            else -> context.resources.configuration?.locales?.get(0)?.country
        }.orEmpty()
    }

    private class InitializationState {
        private val initialized = AtomicBoolean(false)
        private val initialSetup = AtomicBoolean(false)
        /**
         * A null value means no key is claimed. initializedWithDifferentKey then accepts any key.
         */
        private var initializingAppKey: String? = null
        private var success: InitResult.Success? = null
        private var mediationResult: MediationResult? = null

        fun getAndSetIsInitialized() = initialized.getAndSet(true)

        fun getAndSetInitialSetup() = initialSetup.getAndSet(true)

        fun initializedWithDifferentKey(appKey: String) =
            initializingAppKey != null && appKey != initializingAppKey

        fun updateAppKey(appKey: String) {
            initializingAppKey = appKey
        }

        fun updateInitResult(initResult: InitResult) {
            when (initResult) {
                // Only these two errors reopen initialization. Any other error leaves initialized
                // true with no success stored, so later calls end in onResultAbsent.
                InitResult.Error.ReInit, InitResult.Error.RequestFailed -> {
                    initializingAppKey = null
                    initialized.set(false)
                }
                is InitResult.Success -> success = initResult
                else -> {}
            }
        }

        fun updateMediationResult(mediationResult: MediationResult) {
            this.mediationResult = mediationResult
        }

        fun executeIfMediationResult(block: (MediationResult) -> Unit) {
            mediationResult?.let(block)
        }

        fun executeForPreviousInitialization(
            onResultPresent: (InitResult.Success) -> Unit,
            onResultAbsent: () -> Unit,
        ) {
            // let returns the Unit from onResultPresent, so the elvis branch runs only when no
            // success has been stored.
            success?.let(onResultPresent) ?: onResultAbsent()
        }
    }
}
