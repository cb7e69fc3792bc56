/*
 * Gathers the banner's helper closures and its refresh timer factory. The factory builds a
 * RefreshTimer from a coroutine context, a timer name, a placement id and the app's visibility
 * flow; the default passes these unchanged to DefaultRefreshTimer. Two closures call back into a
 * Banner: one fetches its default bids and one reports the already-destroyed load error. The rest
 * build log messages. Each message closure computes its string only when invoked, from the values
 * it captured, and the ones with nothing to capture are singleton objects.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.banner.DefaultRefreshTimer
import com.drabenex.xmediator.core.domain.banner.RefreshTimer
import com.drabenex.xmediator.core.domain.banner.ViewVisibility
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.utils.getNetworkName
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * Being an interface, it lets a RefreshTimer other than DefaultRefreshTimer be supplied wherever
 * the factory is taken.
 */
internal interface RefreshTimerFactory {
    fun create(
        coroutineContext: CoroutineContext,
        timerName: String,
        placementId: String,
        appVisibilityStateFlow: StateFlow<ViewVisibility>,
    ): RefreshTimer
}

internal class DefaultRefreshTimerFactory : RefreshTimerFactory {
    override fun create(
        coroutineContext: CoroutineContext,
        timerName: String,
        placementId: String,
        appVisibilityStateFlow: StateFlow<ViewVisibility>,
    ): RefreshTimer = DefaultRefreshTimer(coroutineContext, timerName, placementId, appVisibilityStateFlow)
}

/**
 * Suspends until banner.getBidsDefault returns its BidResult.
 */
internal class BannerInternalLoadBidResultsClosure(private val banner: Banner) : suspend (CoroutineScope) -> BidResult {
    override suspend fun invoke(scope: CoroutineScope): BidResult = banner.getBidsDefault()
}

/**
 * Invoking it reports the already-destroyed load error through banner.notifyLoadErrorAlreadyUsed;
 * the matching log text is in BannerNotifyLoadErrorAlreadyUsedClosure.
 */
internal class BannerStateMachineClosure(private val banner: Banner) : () -> Unit {
    override fun invoke() = banner.notifyLoadErrorAlreadyUsed()
}

internal object BannerDestroyClosure : () -> String {
    override fun invoke() = "Banner destroyed"
}

/**
 * The two parts are joined with no separator, so messageToPrint has to carry its own leading
 * space: loadType "again" and messageToPrint " (retry)" give "Loading banner again (retry)".
 */
internal class BannerLogLoadClosure(private val loadType: String, private val messageToPrint: String) : () -> String {
    override fun invoke() = "Loading banner $loadType$messageToPrint"
}

/**
 * lid is the load result's lifecycleId; the impression line uses it too, so the loaded and
 * impression lines of one load can be matched.
 */
internal class BannerOnWaterfallFillClosure(private val waterfallLoaded: WaterfallLoaded) : () -> String {
    override fun invoke() =
        "Banner (lid:${waterfallLoaded.loadResult.lifecycleId}) Loaded - Network: ${waterfallLoaded.loadResult.getNetworkName()}"
}

internal class BannerOnWaterfallFillLoadResultClosure(private val waterfallLoaded: WaterfallLoaded) : () -> String {
    override fun invoke() = "Banner load result: ${waterfallLoaded.loadResult}"
}

internal class BannerNotifyImpressionClosure(private val loadResult: InternalLoadResult) : () -> String {
    override fun invoke() = "Banner (lid:${loadResult.lifecycleId}) Impression - Network: ${loadResult.getNetworkName()}"
}

internal object BannerOnWaterfallNoFillClosure : () -> String {
    override fun invoke() = "Banner No Fill"
}

/**
 * Prints the no-fill load result through its toString, as BannerOnWaterfallFillLoadResultClosure
 * does for a fill.
 */
internal class BannerOnWaterfallNoFillLoadResultClosure(private val noFill: WaterfallFailure.NoFill) : () -> String {
    override fun invoke() = "Banner no fill result: ${noFill.loadResult}"
}

/**
 * Uses the HttpError's message: a SocketTimeout gives "Banner Request Failed - Http error: Socket
 * timeout.", while an Unexpected error contributes its own stored message.
 */
internal class BannerOnWaterfallRequestFailedClosure(private val error: WaterfallFailure.RequestError) : () -> String {
    override fun invoke() = "Banner Request Failed - Http error: ${error.httpError.message}"
}

/**
 * Pause, resume and the adapter events have fixed texts with no captured state, which is why they
 * are objects.
 */
internal object BannerPauseClosure : () -> String {
    override fun invoke() = "Banner paused"
}

internal object BannerResumeClosure : () -> String {
    override fun invoke() = "Banner resumed"
}

internal object BannerNotifyLoadErrorAlreadyUsedClosure : () -> String {
    override fun invoke() = "Cannot perform load. Banner already destroyed."
}

internal object BannerBannerAdapterListenerOnShowedClosure : () -> String {
    override fun invoke() = "Banner showed"
}

internal object BannerBannerAdapterListenerOnClickedClosure : () -> String {
    override fun invoke() = "Banner clicked"
}

internal object BannerBannerAdapterListenerOnDismissedClosure : () -> String {
    override fun invoke() = "Banner dismissed"
}

internal object BannerBannerAdapterListenerOnNetworkImpressionClosure : () -> String {
    override fun invoke() = "Banner network impression"
}
