/*
 * Turns ad lifecycle callbacks (load result, impression, impression error, click, reward, close)
 * into notifications sent through a repository on a background coroutine scope. Each public
 * callback picks an Event and passes a payload builder to notify. Inside a launched coroutine,
 * notify builds the payload, records impression stats when the budget-stats toggle is on, checks
 * shouldTrack, and only then calls the repository and logs the outcome. Each call launches its own
 * job, and nothing here orders those jobs against each other.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.stats.StatsImpressionDetails
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class NotifierService(
    private val payloadFactory: NotificationPayloadFactory,
    internal val notifierRepository: NotifierRepository,
    private val statsRepository: StatsRepository,
    private val shouldTrack: Boolean = true,
    internal val uuid: String,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    /**
     * Every notification runs in this scope on the given dispatcher, so the public callbacks
     * return before any payload is built or sent.
     */
    private val scope = CoroutineScope(dispatcher)

    fun onLoadResult(loadResult: InternalLoadResult) {
        // A successful load maps to MatchedRequest and any other load to UnmatchedRequest; both
        // payloads are built from the load result alone, with no ShowDetails.
        notify(
            if (loadResult.isSuccessful) Event.MatchedRequest else Event.UnmatchedRequest
        ) { payloadFactory.build(loadResult) }
    }

    fun onImpression(loadResult: InternalLoadResult, timeToShow: Long) {
        notify(Event.Impression) { payloadFactory.build(loadResult, ShowDetails(timeToShow)) }
    }

    fun onImpressionError(
        loadResult: InternalLoadResult,
        timeToShow: Long,
        showError: ShowError
    ) {
        notify(Event.ImpressionError) {
            // Only this event attaches the show error, alongside the time to show.
            payloadFactory.build(loadResult, ShowDetails(timeToShow, showError = showError))
        }
    }

    fun onClick(loadResult: InternalLoadResult, timeToShow: Long) {
        notify(Event.Click) { payloadFactory.build(loadResult, ShowDetails(timeToShow)) }
    }

    fun onEarnedReward(loadResult: InternalLoadResult, timeToShow: Long) {
        notify(Event.EarnedReward) { payloadFactory.build(loadResult, ShowDetails(timeToShow)) }
    }

    fun onClosed(loadResult: InternalLoadResult, timeToShow: Long, timeToClose: Long) {
        notify(Event.Closed) {
            payloadFactory.build(
                loadResult,
                ShowDetails(timeToShow, timeToClose = timeToClose)
            )
        }
    }

    /**
     * The payload lambda is suspend and runs inside the launched coroutine, so building happens on
     * the dispatcher. Stats are added before the tracking check, so impressions still count when
     * tracking is off.
     */
    private fun notify(event: Event, payload: suspend () -> NotificationPayload): Job = scope.launch {
        val notificationPayload = payload()
        addImpressionStats(event, notificationPayload)
        if (!notificationPayload.loadResult.let { shouldTrack(event, it) }) {
            XMediatorLogger.info(Category.notifier) {
                "[$uuid] Notification for $event skipped: tracking disabled"
            }
        } else {
            val result = notifierRepository.notify(event, notificationPayload)
            when (result) {
                is Either.Error -> XMediatorLogger.error(Category.notifier) {
                    "[$uuid] Notification for $event failed: $result"
                }
                is Either.Success -> XMediatorLogger.info(Category.notifier) {
                    "[$uuid] Notification for $event sent"
                }
            }
        }
    }

    internal fun addImpressionStats(event: Event, notificationPayload: NotificationPayload) {
        // When the toggle is off, no stats are recorded for any event.
        if (!XMediatorToggles.isBudgetDynamicStatsEnabled()) return
        when (event) {
            Event.Impression, Event.ImpressionError -> {
                // A payload without showDetails records nothing, even for an impression.
                notificationPayload.showDetails?.let { showDetails ->
                    saveImpressionDetails(notificationPayload, showDetails)
                }
            }
            else -> {}
        }
    }

    private fun saveImpressionDetails(
        notificationPayload: NotificationPayload,
        showDetails: ShowDetails
    ) {
        // For example, a timeToShow of 1200 is stored with the payload's placement id and the
        // string value of its type.
        statsRepository.addImpressionDetails(
            StatsImpressionDetails(
                notificationPayload.placementId,
                notificationPayload.type.value,
                showDetails.timeToShow
            )
        )
    }

    /**
     * With the constructor flag true, every event is tracked. With it false, only a MatchedRequest
     * whose success result has non-null notifyParams passes; a null anywhere in that chain, or any
     * other event such as Click, gives false.
     */
    internal fun shouldTrack(event: Event, loadResult: InternalLoadResult): Boolean {
        if (shouldTrack) {
            return true
        }
        // Untracked services still report matched requests that carry notify params
        if (event == Event.MatchedRequest) {
            return loadResult.successResultOrNull()?.information?.notifyParams != null
        }
        return false
    }
}
