/*
 * Supplies ad results for placements, either by loading one right away or by asking a running
 * buffer for one prepared earlier. start records the test, verbose and activity settings, marks
 * the service started and launches the downloader setup on an IO scope built on a SupervisorJob.
 * getAdBuffered then posts a GetAdBuffer event onto the shared bufferEvents channel and waits on
 * that event's job. It falls back to loadAd when no buffered result was attached. loadAd fetches
 * bids first, feeds them into a newly built waterfall under the same short UUID, and packs both
 * results into an AdBuffer.
 */
package com.drabenex.xmediator.core.domain.buffer

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import com.drabenex.xmediator.core.domain.buffer.entities.JobWorking
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.buffer.entities.PlacementConfiguration
import com.drabenex.xmediator.core.domain.buffer.utils.BidFactory
import com.drabenex.xmediator.core.domain.buffer.utils.ResolveWaterfallFactory
import com.drabenex.xmediator.core.domain.buffer.utils.buffer
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.prebid.entities.toPrebiddingResult
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.short
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

internal class AdBufferServiceDefault(
    private val dispatchers: CoroutineDispatchers,
    private val application: Application,
    private val retryService: RetryService = RetryService(
        AppVisibilityState(),
        dispatchers
    ),
    private val bidFactory: BidFactory = BidFactory,
    private val resolveWaterfallFactory: ResolveWaterfallFactory = ResolveWaterfallFactory,
    internal val bufferEvents: Channel<BufferEvent> = Channel(
        capacity = Channel.BUFFERED
    ),
    internal val taskManager: TaskManager = TaskManager(
        retryService,
        bufferEvents,
        dispatchers
    ),
) : AdBufferService {

    /**
     * Until start runs, getAdBuffered skips the event channel and loads an ad just in time.
     */
    private var started: Boolean = false
    private var test: Boolean = false
    private var verbose: Boolean = false
    /**
     * The SupervisorJob keeps one failing child coroutine, such as a downloader, from cancelling
     * the others launched in this scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatchers.IO)
    /**
     * Both start and getAdBuffered replace this, and createResolveWaterfall and bidResult read it
     * at call time, so they use the activity passed in most recently.
     */
    private var activityWeakReference: WeakReference<Activity> = WeakReference<Activity>(null)

    override fun start(
        test: Boolean,
        verbose: Boolean,
        activityWeakReference: WeakReference<Activity>,
        bufferConfiguration: BufferConfiguration
    ) {
        this.test = test
        this.activityWeakReference = activityWeakReference
        this.verbose = verbose
        this.started = true
        log(AdBufferServiceDefaultStartClosure(bufferConfiguration))
        // Fields are set before the launch so the launched block already sees them, including the
        // test and verbose values that loadAd uses as defaults.
        coroutineScope.launch(block = AdBufferServiceDefaultStartDownloadersClosure(bufferConfiguration, this))
    }

    override suspend fun getAdBuffered(
        placementId: String,
        adType: AdType,
        activityWeakReference: WeakReference<Activity>,
        customProperties: CustomProperties,
        loadListener: LoadListener?,
        test: Boolean,
        verbose: Boolean
    ): Either<WaterfallFailure, WaterfallLoaded> {
        val placement = Placement(adType, placementId)
        this.activityWeakReference = activityWeakReference

        // the buffer has never been started, does an ad load "just in time"
        if (!started) {
            val result = loadAd(placement, customProperties, test, verbose)
            result.notifyPrebidding(loadListener)
            return result.waterfallResult
        }

        val getAdBufferEvent = BufferEvent.GetAdBuffer(placement)
        bufferEvents.send(getAdBufferEvent)
        // Suspends until whoever consumes bufferEvents completes the event's job, and
        // adBufferResult is read only after that. A null result means the buffer handed nothing
        // back.
        getAdBufferEvent.job.join()

        // if the buffer returns no ad, one is loaded directly
        val adBuffer = getAdBufferEvent.adBufferResult ?: loadAd(placement, customProperties, test, verbose)
        adBuffer.notifyPrebidding(loadListener)
        return adBuffer.waterfallResult
    }

    private fun AdBuffer.notifyPrebidding(loadListener: LoadListener?) {
        loadListener?.onPrebiddingFinished(bidResult.toPrebiddingResult())
    }

    /**
     * Launches in the receiver scope a coroutine built from the worker channel, the event channel
     * and this service, and returns its Job so the caller can track or cancel it.
     */
    internal fun CoroutineScope.downloader(
        worker: ReceiveChannel<JobWorking>,
        bufferEvents: SendChannel<BufferEvent>
    ): Job = launch(block = AdBufferServiceDefaultDownloaderClosure(worker, bufferEvents, this@AdBufferServiceDefault))

    /**
     * Banners and lazy-load placements are dropped, and each remaining configuration is sorted and
     * expanded into bufferSize copies. For example, sizes 2 and 1 give three Placements.
     */
    internal fun BufferConfiguration.createJobs(): List<Placement> =
        placementsConfigurations
            .filter { !it.adType.isBanner() && !it.isLazyLoad }
            .sortedWith(AdBufferServiceDefaultCreateJobsSortedByClosure<PlacementConfiguration>())
            .flatMap { it.flatten() }

    /**
     * Uses the same pipeline as createJobs but keeps only the non-banner configurations marked
     * lazy-load.
     */
    internal fun BufferConfiguration.getLazyLoads(): List<Placement> =
        placementsConfigurations
            .filter { !it.adType.isBanner() && it.isLazyLoad }
            .sortedWith(AdBufferServiceDefaultGetLazyLoadsSortedByClosure<PlacementConfiguration>())
            .flatMap { it.flatten() }

    private fun AdType.isBanner(): Boolean = this == AdType.BANNER

    internal suspend fun loadAd(
        placement: Placement,
        customProperties: CustomProperties = CustomProperties(),
        test: Boolean = this.test,
        verbose: Boolean = this.verbose
    ): AdBuffer {
        log(AdBufferServiceDefaultLoadAdClosure(placement))
        // One short id ties this load's bid request and its waterfall together.
        val uuid = UUID.randomUUID().short()

        // Bids are fetched first because the waterfall is invoked with their result.
        val bidResult = bidResult(placement = placement, uuid = uuid)
        val resolveWaterfall = createResolveWaterfall(placement, uuid, test, verbose)
        val waterfallResult = resolveWaterfall(bidResult, customProperties)

        return createAdBuffer(
            waterfallResult = waterfallResult,
            bidsResult = bidResult,
            item = placement
        )
    }

    /**
     * A bufferSize of zero or less yields an empty list, since repeat then runs no iterations.
     */
    private fun PlacementConfiguration.flatten() =
        mutableListOf<Placement>().apply {
            repeat(bufferSize) {
                add(placement)
            }
        }

    private fun createResolveWaterfall(
        item: Placement,
        uuid: String,
        test: Boolean,
        verbose: Boolean,
    ): ResolveWaterfallInterface =
        resolveWaterfallFactory.createResolveWaterfall(
            placement = item,
            uuid = uuid,
            test = test,
            application = application,
            verbose = verbose,
            weakReference = activityWeakReference,
        )

    /**
     * Runs the bid factory's producer on the IO dispatcher whatever the caller's context, and
     * returns whatever that producer yields.
     */
    internal suspend fun bidResult(
        placement: Placement,
        uuid: String
    ) = withContext(dispatchers.IO) {
        bidFactory.createBidsDefault(
            item = placement,
            uuid = uuid,
            application = application,
            activityWeakReference = activityWeakReference,
        ).invoke()
    }

    private fun createAdBuffer(
        waterfallResult: Either<WaterfallFailure, WaterfallLoaded>,
        bidsResult: BidResult,
        item: Placement
    ): AdBuffer =
        AdBuffer(
            bidResult = bidsResult,
            placement = item,
            waterfallResult = waterfallResult
        )

    /**
     * The message lambda is wrapped in a closure and logged at info level under the buffer
     * category.
     */
    internal fun log(message: () -> String) = XMediatorLogger.info(
        Category.buffer,
        AdBufferServiceDefaultLogClosure(message),
    )
}
