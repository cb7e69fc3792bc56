/*
 * Shows a banner ad: each load fetches bids on the IO dispatcher, resolves a waterfall with them,
 * then either inflates the winning adapter into the banner view or reports a failure and schedules
 * a retry with a growing delay. load and the timers go through internalLoad, which fires
 * BannerAction.Load on the state machine, cancels pending work and launches one waterfall
 * coroutine; onWaterfallResult then sends the outcome to a fill, no-fill or request-error handler.
 * A toggle picks between two fill paths: the default one reloads through a single autorefresh
 * Timer, and the other builds RefreshTimer objects driven by the view's visibility flow. Shared
 * mutable state (adapter, adNotifier, customProperties, nextRetryDelay and the timers) is touched
 * from the main-dispatcher coroutineScope, which destroy cancels.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerLifecycleHandler
import com.drabenex.xmediator.core.domain.banner.EmbeddableInflater
import com.drabenex.xmediator.core.domain.banner.RefreshTimer
import com.drabenex.xmediator.core.domain.banner.Timer
import com.drabenex.xmediator.core.domain.banner.ViewVisibilityFrameLayout
import com.drabenex.xmediator.core.domain.banner.states.BannerAction
import com.drabenex.xmediator.core.domain.banner.states.BannerStateMachine
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.entities.toPrebiddingResult
import com.drabenex.xmediator.core.domain.tracking.AdNotifier
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toPublic
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.getImpressionTimeout
import com.drabenex.xmediator.core.utils.getNetworkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Interval handed to the impression timer built by provideImpressionTimer.
 */
internal const val TIMER_DELAY = 50L

/**
 * Created through the companion create, which delegates to DIComponent; the constructor takes
 * every collaborator so tests can pass their own timers, dispatchers and waterfall resolver.
 */
@Suppress("LongParameterList", "TooManyFunctions")
public class Banner internal constructor(
    public val placementId: String,
    internal val uuid: String,
    private val embeddableInflater: EmbeddableInflater,
    private val resolveWaterfall: ResolveWaterfallInterface,
    private val autorefreshTimer: Timer,
    private var autoRefreshTime: AutorefreshTime,
    private val bannerLifecycleHandler: BannerLifecycleHandler,
    private val coroutineDispatchers: CoroutineDispatchers,
    internal val getBidsDefault: GetBidsDefault,
    private val retryLoadConfiguration: RetryLoadConfiguration,
    private val appVisibilityState: AppVisibilityState = AppVisibilityState(),
    private val adNotifierProvider: AdNotifierProvider,
    private val adTypeLogger: AdTypeLogger,
    private val autoRefreshTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
    private val autoLoadTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
) {

    /**
     * Each state change (Load, Fill, NoFill, RequestFailed, Destroy) goes through
     * stateMachine.fire with the work to do for that action as its block.
     */
    private val stateMachine = BannerStateMachine(BannerStateMachineClosure(this))

    /**
     * Fixed width and height pairs passed to create, e.g. Phone is 320 by 50 and Mrec 300 by 250.
     */
    public sealed class Size(public val width: Int, public val height: Int) {
        public object Phone : Size(width = 320, height = 50)
        public object Tablet : Size(width = 728, height = 90)
        public object Mrec : Size(width = 300, height = 250)
    }

    /**
     * Gives empty defaults for the show-side callbacks and the network impression, so an
     * implementer only has to override the load callbacks it cares about.
     */
    public interface Listener : LoadListener, ShowListener {
        override fun onDismissed() {}

        override fun onFailedToShow(showError: ShowError) {}

        override fun onShowed() {}

        public fun onNetworkImpression(loadResult: LoadResult) {}
    }

    /**
     * Holds the running load coroutine so the next internalLoad can cancel it before starting
     * another.
     */
    private var waterfallJob: Job? = null
    /**
     * SupervisorJob keeps one failing child from cancelling the others; destroy cancels this whole
     * scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + coroutineDispatchers.main)
    /**
     * The adapter whose view is currently inflated; replaced on each fill and nulled on destroy.
     */
    internal var adapter: BannerAdapter? = null
        private set
    private var adNotifier: AdNotifier? = null

    /**
     * Throws IllegalStateException once the inflater no longer returns a view; the fill paths read
     * it too (view.isShown), so a fill after that point would throw.
     */
    public val view: View
        get() = checkNotNull(embeddableInflater.getView()) {
            "Failed to get Banner view. Banner is already destroyed."
        }

    internal val currentState: StateMachine.BaseState<BannerAction>
        get() = stateMachine.getState()

    /**
     * Nullable form for internal callers; the v2 fill path unwraps it with !! to get the view's
     * visibility flow.
     */
    internal val viewInternal: ViewVisibilityFrameLayout?
        get() = embeddableInflater.getView()

    /**
     * Both v2 timers use a fresh SupervisorJob rather than the scope's job, so cancelling
     * coroutineScope does not stop them and destroy cancels them one by one.
     */
    private var newAutoloadTimer: RefreshTimer? = null
    internal var newAutorefreshTimer: RefreshTimer? = null

    internal var customProperties: CustomProperties = CustomProperties()
    /**
     * Null means the next retry waits config.initialDelay; any non-retry load resets it to null.
     */
    private var nextRetryDelay: Int? = null

    public var listener: Listener? = null

    /**
     * In SupervisorJob() + coroutineScope.coroutineContext the right-hand Job wins, so the timer
     * runs under coroutineScope's own job and main dispatcher.
     */
    private fun provideImpressionTimer(): Timer {
        return Timer(
            coroutineContext = SupervisorJob() + coroutineScope.coroutineContext,
            interval = TIMER_DELAY,
            taskName = "Impression timer",
            uuid = uuid,
        )
    }

    private val impressionTimer = provideImpressionTimer()
    /**
     * Paused and resumed only by app visibility (see setRetryTimerBehaviourForAppVisibility), not
     * by pause and resume.
     */
    private val retryTimer = Timer(coroutineContext = SupervisorJob() + coroutineScope.coroutineContext, taskName = "Retry", uuid = uuid)

    init {
        // The retry timer follows foreground and background from construction on, before any load
        // can schedule a retry.
        setRetryTimerBehaviourForAppVisibility()
        log(Level.INFO) { "Banner created for waterfall: $placementId" }

        coroutineScope.launch {
            // The lifecycle handler receives this Banner, which exposes pause and resume as
            // internal methods.
            bannerLifecycleHandler.initialize(this@Banner)
        }
    }

    /**
     * When the toggle is on, the v2 autorefresh timer is told to complete early before the manual
     * load starts, since internalLoad leaves that timer running.
     */
    @JvmOverloads
    public fun load(customProperties: CustomProperties = CustomProperties()) {
        if (XMediatorToggles.isBannerManualLoadForceAutorefreshEnabled) {
            newAutorefreshTimer?.forceCompletion()
        }
        internalLoad(isRetry = false, customProperties, manualLoad = true)
    }

    /**
     * All cleanup happens inside the Destroy block; cancelling the scope first stops an in-flight
     * waterfall and the visibility collector, and the remaining timers are cancelled explicitly.
     */
    public fun destroy() {
        log(Level.INFO, BannerDestroyClosure)
        stateMachine.fire(BannerAction.Destroy) {
            coroutineScope.cancel()
            embeddableInflater.destroy()
            adapter?.destroy()
            adapter = null
            autorefreshTimer.cancel()
            retryTimer.cancel()
            newAutoloadTimer?.cancel()
            newAutorefreshTimer?.cancel()
        }
    }

    /**
     * Shared by manual loads, retries and the default autorefresh; it cancels the previous job,
     * the legacy autorefresh, retry and autoload timers, but not the impression timer or
     * newAutorefreshTimer, which a pending v2 fill may be waiting on.
     */
    internal fun internalLoad(
        isRetry: Boolean,
        customProperties: CustomProperties,
        manualLoad: Boolean = false,
    ) {
        logLoad(manualLoad, isRetry)
        stateMachine.fire(BannerAction.Load) {
            waterfallJob?.cancel()
            autorefreshTimer.cancel()
            retryTimer.cancel()
            newAutoloadTimer?.cancel()

            // Only a retry keeps the backoff state, so a manual or autorefresh load starts again
            // from the initial delay.
            if (!isRetry) {
                nextRetryDelay = null
            }
            // Stored so that retries and autorefresh reloads, which have no caller arguments,
            // reuse the same properties.
            this.customProperties = customProperties

            waterfallJob = coroutineScope.launch {
                // Bids are fetched on the IO dispatcher before the waterfall is resolved
                val bidResults = withContext(coroutineDispatchers.io, BannerInternalLoadBidResultsClosure(this@Banner))

                // The listener sees the prebidding outcome before the waterfall runs, whether or
                // not it ends in a fill.
                listener?.onPrebiddingFinished(bidResults.toPrebiddingResult())

                val waterfallResult = resolveWaterfall(
                    bidResults,
                    customProperties = customProperties,
                )

                // Runs back on the main dispatcher, where the launch started, so state, adapter
                // and listener calls stay on one thread.
                onWaterfallResult(waterfallResult)
            }
        }
    }

    private fun logLoad(
        manualLoad: Boolean,
        isRetry: Boolean,
    ) {
        // For example a retry gives "automatically" with " (retry fired)"; load always passes
        // manualLoad true and isRetry false.
        val loadType = if (manualLoad) "manually" else "automatically"
        val messageToPrint = if (isRetry) " (retry fired)" else ""
        log(Level.INFO, BannerLogLoadClosure(loadType, messageToPrint))
    }

    private fun onWaterfallResult(waterfallResult: Either<WaterfallFailure, WaterfallLoaded>) {
        // A fill schedules no retry; both failure kinds notify the listener first and then
        // schedule a retry.
        when (waterfallResult) {
            is Either.Success -> onWaterfallFill(waterfallResult.value)
            is Either.Error -> when (val waterfallError = waterfallResult.error) {
                is WaterfallFailure.NoFill -> {
                    onWaterfallNoFill(waterfallError)
                    scheduleRetry()
                }
                is WaterfallFailure.RequestError -> {
                    onWaterfallRequestFailed(waterfallError)
                    scheduleRetry()
                }
            }
        }
    }

    /**
     * With RetryLoadConfiguration.Enabled, initialDelay 1000, multiplier 2 and maxDelay 3000,
     * successive failures wait 1000, 2000, 3000, 3000; any other configuration schedules nothing.
     */
    private fun scheduleRetry() {
        when (val config = retryLoadConfiguration) {
            is RetryLoadConfiguration.Enabled -> {
                val currentDelay = nextRetryDelay ?: config.initialDelay
                retryTimer.schedule(currentDelay.toLong()) {
                    // The next delay is computed when the timer fires and before internalLoad, and
                    // because internalLoad gets isRetry true it is not reset.
                    nextRetryDelay = (currentDelay * config.multiplier).toInt().coerceAtMost(config.maxDelay)
                    internalLoad(isRetry = true, customProperties = customProperties)
                }
            }
            else -> {}
        }
    }

    private fun onWaterfallFill(waterfallLoaded: WaterfallLoaded) {
        log(Level.INFO, BannerOnWaterfallFillClosure(waterfallLoaded))
        log(Level.DEBUG, BannerOnWaterfallFillLoadResultClosure(waterfallLoaded))

        // The toggle is read on every fill, so the path can differ from one load to the next.
        if (XMediatorToggles.isBannerAutorefreshV2Enabled) {
            autorefreshOnWaterfallFill(waterfallLoaded)
        } else {
            defaultOnWaterfallFill(waterfallLoaded)
        }
    }

    /**
     * The whole swap is wrapped in showOperation so it can either run now or be deferred until the
     * current autorefresh timer fires (see the check below).
     */
    private fun autorefreshOnWaterfallFill(waterfallLoaded: WaterfallLoaded) {
        val showOperation = {
            stateMachine.fire(BannerAction.Fill) {
                adNotifier = adNotifierProvider.get(waterfallLoaded)
                adNotifier?.onLoad()

                // Detaches the old adapter's show listener first, so callbacks from the ad being
                // replaced no longer reach the listener.
                adapter?.showListener = null
                adapter = waterfallLoaded.loadable as BannerAdapter
                if (!view.isShown) {
                    log(Level.DEBUG, BannerAutorefreshOnWaterfallFillNotShownClosure)
                }

                embeddableInflater.inflate(adapter!!)
                listener?.onLoaded(loadResult = waterfallLoaded.loadResult.toPublic())
                adapter?.showListener = BannerAdapterListener(waterfallLoaded.loadResult)
                // If network SDK impression tracking is on for this network, the impression is
                // counted from BannerAdapterListener.onNetworkImpression and the timer is
                // cancelled; otherwise the timer counts it after the load result's impression
                // timeout.
                if (XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(waterfallLoaded.loadResult.getNetworkName())) {
                    impressionTimer.cancel()
                } else {
                    impressionTimer.schedule(
                        time = waterfallLoaded.loadResult.getImpressionTimeout(),
                        callback = BannerAutorefreshOnWaterfallFillImpressionClosure(this@Banner, waterfallLoaded),
                    )
                }
                // The refresh interval comes from the loaded ad's configuration, so each fill can
                // change it or turn autorefresh off.
                autoRefreshTime = waterfallLoaded.loadResult.adConfiguration.autoRefresh

                // Only a millisecond interval builds new timers; any other value leaves
                // newAutorefreshTimer null, so the next fill shows immediately.
                when (autoRefreshTime) {
                    is AutorefreshTime.Milliseconds -> {
                        newAutoloadTimer = autoLoadTimerFactory.create(
                            coroutineContext = SupervisorJob() + coroutineDispatchers.main,
                            timerName = "NewAutoload",
                            placementId = uuid,
                            appVisibilityStateFlow = viewInternal!!.viewVisibilityStateFlow,
                        )
                        newAutoloadTimer?.subscribe(BannerAutorefreshOnWaterfallFillAutoloadClosure(this@Banner))
                        // Scheduled with an interval of 1, so its subscribed closure fires almost
                        // at once, subject to the view visibility flow the timer was built with.
                        newAutoloadTimer?.schedule(1L)

                        // The previous autorefresh timer is cancelled before it is replaced so its
                        // subscribers do not fire alongside the new one.
                        newAutorefreshTimer?.cancel()
                        newAutorefreshTimer = autoRefreshTimerFactory.create(
                            coroutineContext = SupervisorJob() + coroutineDispatchers.main,
                            timerName = "NewAutorefresh",
                            placementId = uuid,
                            appVisibilityStateFlow = viewInternal!!.viewVisibilityStateFlow,
                        )
                        newAutorefreshTimer?.subscribe(BannerAutorefreshOnWaterfallFillCancelAutorefreshClosure(this@Banner))
                        // The cast is needed because autoRefreshTime is a mutable property, which
                        // Kotlin cannot smart-cast inside the when.
                        newAutorefreshTimer?.schedule(interval = (autoRefreshTime as AutorefreshTime.Milliseconds).value)
                    }
                    else -> newAutorefreshTimer = null
                }
            }
        }

        // With an ad already on screen, the swap waits for the autorefresh timer, if one runs
        if (adapter == null || newAutorefreshTimer == null) {
            showOperation()
        } else {
            newAutorefreshTimer?.subscribe(showOperation)
        }
    }

    /**
     * Legacy path: same swap and impression logic as the v2 path, but the ad is always shown at
     * once and a reload is scheduled on the single autorefreshTimer.
     */
    private fun defaultOnWaterfallFill(waterfallLoaded: WaterfallLoaded) {
        stateMachine.fire(BannerAction.Fill) {
            adNotifier = adNotifierProvider.get(waterfallLoaded)
            adNotifier?.onLoad()

            adapter?.showListener = null
            adapter = waterfallLoaded.loadable as BannerAdapter
            if (!view.isShown) {
                log(Level.DEBUG, BannerDefaultOnWaterfallFillNotShownClosure)
            }

            embeddableInflater.inflate(adapter!!)
            listener?.onLoaded(loadResult = waterfallLoaded.loadResult.toPublic())
            adapter?.showListener = BannerAdapterListener(waterfallLoaded.loadResult)
            // When the network does not report impressions itself, the timer callback counts the
            // impression and then relays onNetworkImpression through showListener;
            // BannerAdapterListener then skips its own notifyImpression while the toggle still
            // returns false, so the impression is not counted twice.
            if (XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(waterfallLoaded.loadResult.getNetworkName())) { impressionTimer.cancel() } else {
                impressionTimer.schedule(
                    time = waterfallLoaded.loadResult.getImpressionTimeout(),
                    callback = {
                        notifyImpression(waterfallLoaded.loadResult)
                        if (adapter?.networkImpressionAware == false) {
                            adapter?.showListener?.onNetworkImpression()
                        }
                    },
                )
            }
        }
        // These two lines sit outside the Fill block, so they run even if that block does not.
        autoRefreshTime = waterfallLoaded.loadResult.adConfiguration.autoRefresh
        scheduleAutorefresh(autoRefreshTime)
    }

    /**
     * Tracking calls come first; the listener gets onImpression only when ImpressionData.from
     * returns a value.
     */
    internal fun notifyImpression(loadResult: InternalLoadResult) {
        log(Level.INFO, BannerNotifyImpressionClosure(loadResult))
        adNotifier?.onShow()
        adNotifier?.notifyImpression()
        ImpressionData.from(loadResult.toPublic(), placementId)?.also {
            listener?.onImpression(it)
        }
    }

    /**
     * No-fill passes the waterfall's load result to the listener, while a request failure below
     * passes only the HTTP error and a null result.
     */
    private fun onWaterfallNoFill(noFill: WaterfallFailure.NoFill) {
        log(Level.INFO, BannerOnWaterfallNoFillClosure)
        log(Level.DEBUG, BannerOnWaterfallNoFillLoadResultClosure(noFill))
        stateMachine.fire(BannerAction.NoFill) {
            listener?.onFailedToLoad(LoadError.NoFill, noFill.loadResult.toPublic())
        }
    }

    private fun onWaterfallRequestFailed(error: WaterfallFailure.RequestError) {
        log(Level.INFO, BannerOnWaterfallRequestFailedClosure(error))
        stateMachine.fire(BannerAction.RequestFailed) {
            listener?.onFailedToLoad(LoadError.RequestFailed(error.httpError), null)
        }
    }

    /**
     * Only a millisecond interval schedules a reload, which goes through internalLoad as a
     * non-retry with the stored customProperties and so resets the backoff.
     */
    private fun scheduleAutorefresh(autoRefreshTime: AutorefreshTime) {
        when (autoRefreshTime) {
            is AutorefreshTime.Milliseconds ->
                autorefreshTimer.schedule(
                    time = autoRefreshTime.value,
                    callback = { internalLoad(isRetry = false, customProperties = customProperties) },
                )
            else -> {}
        }
    }

    /**
     * Called by the lifecycle handler; the retry timer is left alone here because app visibility
     * drives it.
     */
    internal fun pause() {
        log(Level.INFO, BannerPauseClosure)
        autorefreshTimer.pause()
        impressionTimer.pause()
        newAutoloadTimer?.pause()
        newAutorefreshTimer?.pause()
    }

    internal fun resume() {
        log(Level.INFO, BannerResumeClosure)
        autorefreshTimer.resume()
        impressionTimer.resume()
        newAutoloadTimer?.resume()
        newAutorefreshTimer?.resume()
    }

    /**
     * Visibility values other than Foreground and Background are ignored; the collector lives in
     * coroutineScope and stops on destroy.
     */
    private fun setRetryTimerBehaviourForAppVisibility() {
        appVisibilityState.appVisibilityFlow
            .onEach { appVisibility ->
                when (appVisibility) {
                    AppVisibility.Foreground -> retryTimer.resume()
                    AppVisibility.Background -> retryTimer.pause()
                    else -> {}
                }
            }
            .launchIn(coroutineScope)
    }

    /**
     * Reports AlreadyUsed with no load result and changes no state or timers.
     */
    internal fun notifyLoadErrorAlreadyUsed() {
        log(Level.WARN, BannerNotifyLoadErrorAlreadyUsedClosure)
        listener?.onFailedToLoad(LoadError.AlreadyUsed, null)
    }

    /**
     * Throws IllegalStateException through error if XMediator's dependency graph has not been set
     * up yet.
     */
    public companion object {
        @JvmStatic
        @JvmOverloads
        public fun create(
            activity: Activity,
            placementId: String,
            size: Size,
            test: Boolean = false,
            verbose: Boolean = false,
        ): Banner {
            if (!DIComponent.isInitialized()) {
                error("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
            }
            return DIComponent.createBanner(
                activity,
                placementId,
                size,
                test,
                verbose,
            )
        }
    }

    private fun log(
        level: Level,
        message: () -> String?,
    ) {
        // The message is passed to the logger as a lambda and is not built here.
        adTypeLogger.log(level, message)
    }

    /**
     * One instance per fill, bound to that fill's load result, so every callback reports the ad
     * that produced it.
     */
    private inner class BannerAdapterListener(private val loadResult: InternalLoadResult) : AdapterShowListener {
        override fun onShowed() {
            log(Level.DEBUG, BannerBannerAdapterListenerOnShowedClosure)
            listener?.onShowed()
        }

        override fun onFailedToShow(adapterShowError: AdapterShowError) {
            // no-op
        }

        /**
         * The click is tracked through adNotifier before the listener hears of it.
         */
        override fun onClicked() {
            log(Level.INFO, BannerBannerAdapterListenerOnClickedClosure)
            adNotifier?.notifyClick()
            listener?.onClicked()
        }

        override fun onDismissed() {
            log(Level.DEBUG, BannerBannerAdapterListenerOnDismissedClosure)
            listener?.onDismissed()
        }

        /**
         * The listener always hears of a network impression, but it is counted as an impression
         * here only when network SDK tracking is on; otherwise the impression timer counted it.
         */
        override fun onNetworkImpression() {
            log(Level.INFO, BannerBannerAdapterListenerOnNetworkImpressionClosure)
            listener?.onNetworkImpression(loadResult.toPublic())
            if (XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(loadResult.getNetworkName())) {
                notifyImpression(loadResult)
            }
        }
    }
}
