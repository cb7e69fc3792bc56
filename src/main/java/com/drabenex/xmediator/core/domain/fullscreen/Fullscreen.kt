package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.RewardListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenStateMachine
import com.drabenex.xmediator.core.domain.rewarded.states.LoadedState
import com.drabenex.xmediator.core.domain.rewarded.states.LoadingState
import com.drabenex.xmediator.core.domain.tracking.AdNotifier
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toPublic
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.getNetworkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Wraps one fullscreen ad for a placement, moving it through load, show and teardown with a state
 * machine. Public calls and adapter callbacks are forwarded to the listener fields and the ad
 * notifier only when the state machine accepts the matching action.
 */
class Fullscreen internal constructor(
    internal val uuid: String,
    private val placementId: String,
    private val adType: AdType,
    private val dispatchers: CoroutineDispatchers,
    private val adTypeLogger: AdTypeLogger,
    private val adNotifierProvider: AdNotifierProvider,
    private val resolveShowableAd: ResolveShowableAd,
) {

    /**
     * The four callbacks are handed to the state machine, which decides when they run: one reports
     * a load on an already used ad, the others report show errors for already used, not requested
     * and still loading.
     */
    private val stateMachine: FullscreenStateMachine = FullscreenStateMachine(
        ::notifyLoadErrorAlreadyUsed,
        { notifyShowError(ShowError.AlreadyUsed) },
        { notifyShowError(ShowError.NotRequested) },
        { notifyShowError(ShowError.Loading) }
    )

    /**
     * The SupervisorJob keeps one failed child from cancelling the scope; loads run on the
     * dispatcher given as main, and tearDownAdapter cancels the whole scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatchers.main)

    /**
     * Set only in onFill and cleared in tearDownAdapter, so it is non-null between a fill and
     * teardown.
     */
    internal var showableAd: ShowableAd? = null
    /**
     * Chosen per fill from the loaded waterfall; stays null until the first fill, so earlier calls
     * on it do nothing.
     */
    private var adNotifier: AdNotifier? = null
    internal var showListener: ShowListener? = null
    internal var loadListener: LoadListener? = null

    internal var rewardListener: RewardListener? = null

    internal val currentState: StateMachine.BaseState<FullscreenAction>
        get() = stateMachine.state

    /**
     * True only in LoadedState; after a show starts or the ad is torn down this turns false.
     */
    internal val isReady: Boolean
        get() = currentState is LoadedState

    init {
        log { "${adType.longName} created for waterfall: $placementId" }
    }

    fun load(customProperties: CustomProperties = CustomProperties()) {
        log { "Called ${adType.longName}#load()" }
        stateMachine.process(FullscreenAction.Load) {
            // The load body runs only if the state machine accepts Load; otherwise it may run the
            // already-used callback instead.
            coroutineScope.launch {
                when {
                    XMediatorToggles.isUnexpectedFailToLoadLogEnabled -> {
                        loadSafe(customProperties)
                    }

                    else -> {
                        // Without the toggle, an exception from resolving is not caught here and
                        // ends this coroutine without any load listener call.
                        resolveShowableAd(customProperties, loadListener).onResult()
                    }
                }
            }
        }
    }

    // Resolves the ad, logging any unexpected failure and optionally recovering from it
    private suspend fun loadSafe(customProperties: CustomProperties) {
        try {
            resolveShowableAd(customProperties, loadListener).onResult()
        } catch (cause: Throwable) {
            log(Level.ERROR) { "${adType.longName} unexpected fail to load: ${cause.message}" }
            // Recovery only fires while still loading, so a throw after onFill has moved the state
            // on is logged but not reported as a request failure.
            if (XMediatorToggles.isRecoveryUnexpectedFailEnabled && stateMachine.state == LoadingState) {
                onRequestFailed(HttpError.Unexpected("Unexpected fail to load"))
            }
        }
    }

    fun show(activity: Activity) {
        log { "Called ${adType.longName}#show()" }
        stateMachine.process(FullscreenAction.Show) {
            // The notifier hears about the show before readiness is checked, so a failed show
            // still counts as an attempt.
            adNotifier?.onShow()

            // If there is no ad or it is no longer ready, the run block reports NoLongerAvailable
            // and tears the adapter down.
            showableAd?.takeIf(ShowableAd::isReady)?.show(activity) ?: run {
                stateMachine.process(FullscreenAction.FailedToShow) {
                    adNotifier?.notifyImpressionError(ShowError.NoLongerAvailable)
                    showListener?.onFailedToShow(ShowError.NoLongerAvailable)
                    tearDownAdapter()
                }
            }
        }
    }

    fun destroy() {
        log { "Called ${adType.longName}#destroy()" }
        // Teardown happens only if the state machine accepts Destroy.
        stateMachine.process(FullscreenAction.Destroy) {
            tearDownAdapter()
        }
    }

    /**
     * Maps the resolver result to fill, no fill or request failure; any other failure kind is
     * ignored and leaves the state as it is.
     */
    private fun Either<WaterfallFailure, ShowableAd>.onResult() {
        when (this) {
            is Either.Success -> onFill(value)
            is Either.Error -> when (val failure = error) {
                is WaterfallFailure.NoFill -> onNoFill(failure.loadResult)
                is WaterfallFailure.RequestError -> onRequestFailed(failure.httpError)
                else -> Unit
            }
        }
    }

    private fun onFill(ad: ShowableAd) {
        log { "${adType.longName} (lid:${ad.loadResult.lifecycleId}) Loaded - Network: ${ad.loadResult.getNetworkName()}" }
        stateMachine.process(FullscreenAction.Fill) {
            // The notifier is picked before onLoad and before the load listener is told, so later
            // show and click events reach the notifier for this fill.
            adNotifier = adNotifierProvider.get(ad.waterfallLoaded)
            adNotifier?.onLoad()

            showableAd = ad
            loadListener?.onLoaded(ad.loadResult.toPublic())
            // The adapter listeners are attached after the public onLoaded callback, and each
            // wraps this fill's waterfall result for logging and impressions.
            showableAd?.setShowListener(FullscreenAdapterShowListener(ad.waterfallLoaded))
            showableAd?.setRewardListener(FullscreenAdapterRewardListener())
        }
    }

    private fun onNoFill(loadResult: InternalLoadResult) {
        log { "${adType.longName} (lid:${loadResult.lifecycleId}) No Fill" }
        stateMachine.process(FullscreenAction.NoFill) {
            loadListener?.onFailedToLoad(LoadError.NoFill, loadResult.toPublic())
        }
    }

    private fun onRequestFailed(httpError: HttpError) {
        log { "${adType.longName} Request Failed - Http error: ${httpError.message}" }
        stateMachine.process(FullscreenAction.RequestFailed) {
            // No load result is passed because a request failure has none.
            loadListener?.onFailedToLoad(LoadError.RequestFailed(httpError), null)
        }
    }

    /**
     * Translates adapter show events into public listener calls and tracking for one loaded
     * waterfall.
     */
    private inner class FullscreenAdapterShowListener(
        private val waterfallLoaded: WaterfallLoaded
    ) : AdapterShowListener {

        override fun onShowed() {
            log { "${adType.longName} (lid:${waterfallLoaded.loadResult.lifecycleId}) Showed" }
            showListener?.onShowed()
            // The impression is sent from exactly one place: here when the network toggle is off,
            // or from onNetworkImpression when it is on.
            if (!XMediatorToggles.trackNetworkSdkFullscreenImpressionEnabled(waterfallLoaded.loadResult.getNetworkName())) {
                notifyImpression(waterfallLoaded.loadResult)
            }
        }

        override fun onNetworkImpression() {
            log { "${adType.longName} (lid:${waterfallLoaded.loadResult.lifecycleId}) Network Impression" }
            if (XMediatorToggles.trackNetworkSdkFullscreenImpressionEnabled(waterfallLoaded.loadResult.getNetworkName())) {
                notifyImpression(waterfallLoaded.loadResult)
            }
        }

        override fun onClicked() {
            log { "${adType.longName} (lid:${waterfallLoaded.loadResult.lifecycleId}) Clicked" }
            adNotifier?.notifyClick()
            showListener?.onClicked()
        }

        /**
         * Reported only if the state machine accepts FailedToShow, then the adapter is torn down
         * so it cannot be shown again.
         */
        override fun onFailedToShow(adapterShowError: AdapterShowError) {
            stateMachine.process(FullscreenAction.FailedToShow) {
                // AdapterShowError has one subtype here, so the when is exhaustive and copies its
                // code and name into the public error.
                val showError = when (adapterShowError) {
                    is AdapterShowError.ShowFailed ->
                        ShowError.ShowFailed(
                            adapterShowError.adapterCode,
                            adapterShowError.errorName
                        )
                }
                adNotifier?.notifyImpressionError(showError)
                notifyShowError(showError, waterfallLoaded.loadResult)

                tearDownAdapter()
            }
        }

        override fun onDismissed() {
            log { "${adType.longName} (lid:${waterfallLoaded.loadResult.lifecycleId}) Dismissed" }
            stateMachine.process(FullscreenAction.Dismissed) {
                adNotifier?.notifyClose()
                showListener?.onDismissed()
                // Interstitials are destroyed on dismiss; other ad types keep the adapter and only
                // drop its load and show listeners.
                if (adType == AdType.INTERSTITIAL) tearDownAdapter()
                else {
                    showableAd?.clearLoadListener()
                    showableAd?.clearShowListener()
                }
            }
        }
    }

    /**
     * Forwards reward events to both the notifier and the public reward listener.
     */
    private inner class FullscreenAdapterRewardListener : com.drabenex.xmediator.core.domain.rewarded.RewardListener {
        override fun onEarnReward() {
            log { "Reward earned" }
            adNotifier?.notifyEarnedReward()
            rewardListener?.onEarnedReward()
        }
    }

    private fun notifyImpression(result: InternalLoadResult) {
        adNotifier?.notifyImpression()
        // The public listener gets an impression only when ImpressionData.from returns non-null;
        // the notifier is told either way.
        ImpressionData.from(result.toPublic(), placementId)?.let { data ->
            showListener?.onImpression(data)
        }
    }

    private fun notifyLoadErrorAlreadyUsed() {
        log(Level.ERROR) { "Cannot perform load. ${adType.longName} already used." }
        // No load result exists for this error, so null is passed.
        loadListener?.onFailedToLoad(LoadError.AlreadyUsed, null)
    }

    /**
     * The load result is optional; the state machine callbacks pass none, so their log line lacks
     * network details.
     */
    private fun notifyShowError(showError: ShowError, loadResult: InternalLoadResult? = null) {
        logShowError(showError, loadResult)
        showListener?.onFailedToShow(showError)
    }

    private fun logShowError(showError: ShowError, loadResult: InternalLoadResult?) {
        // For a result with lifecycleId abc and network name N this gives "(lid:abc) Network: N ",
        // making the line "<longName> (lid:abc) Network: N Failed to show: …"; a null result or
        // one without a success name gives an empty prefix.
        val networkInfo = loadResult?.let { result -> result.successResultOrNull()?.information?.name?.let { name -> "(lid:${result.lifecycleId}) Network: $name " } } ?: ""
        log(Level.WARN) { "${adType.longName} ${networkInfo}Failed to show: $showError" }
    }

    private fun tearDownAdapter() {
        // Cancelling first stops any load still running; a cancelled scope cannot start new work,
        // so later launches in it do nothing.
        coroutineScope.cancel()
        showableAd?.destroy()
        // Clearing the reference makes later show calls fall into the no-longer-available path.
        showableAd = null
    }

    /**
     * The message is a lambda so the logger can skip building the string.
     */
    private fun log(level: Level = Level.INFO, message: () -> String) {
        adTypeLogger.log(level, message)
    }
}
