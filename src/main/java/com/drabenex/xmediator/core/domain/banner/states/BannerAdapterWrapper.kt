/*
 * Wraps a banner adapter, delegating every member to it except the show listener and destroy. The
 * wrapper installs its own listener on the inner adapter, so each show callback becomes a
 * ShowAction. Actions that arrive while no outside listener is set are queued in arrival order.
 * Assigning a listener replays that queue to it before it takes over.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.LeakDetector
import com.drabenex.xmediator.core.domain.mediation.adapters.LeakDetectorDefault
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

internal class BannerAdapterWrapper(
    private val bannerAdapter: BannerAdapter,
    private val leakDetector: LeakDetector = LeakDetectorDefault
) : BannerAdapter by bannerAdapter {

    private val eventQueue: MutableList<ShowAction> = mutableListOf()

    override var showListener: AdapterShowListener? = null
        set(value) {
            // The queue is replayed before the field is assigned; with a null listener nothing
            // receives the queued actions.
            value.sendPreviousEventQueue()
            field = value
        }

    init {
        // Runs once at construction, so callbacks from the inner adapter always pass through
        // addAction.
        bannerAdapter.showListener = showListener()
    }

    override fun destroy() {
        // The adapter is handed to the leak detector before its own destroy runs.
        leakDetector.watch(bannerAdapter, "BannerAdapter received destroy()")
        bannerAdapter.destroy()
    }

    private fun showListener() = object : AdapterShowListener {
        override fun onNetworkImpression() {
            addAction(ShowAction.Impression)
        }

        override fun onFailedToShow(adapterShowError: AdapterShowError) {
            addAction(ShowAction.FailedToShow(adapterShowError))
        }

        override fun onShowed() {
            addAction(ShowAction.Showed)
        }

        override fun onClicked() {
            addAction(ShowAction.Clicked)
        }

        override fun onDismissed() {
            addAction(ShowAction.Dismissed)
        }
    }

    private fun addAction(showAction: ShowAction) {
        // When no listener is set, the action is appended to the queue so it can be replayed
        // later.
        showListener?.applyAction(showAction) ?: eventQueue.add(showAction)
    }

    private fun AdapterShowListener?.sendPreviousEventQueue() {
        eventQueue
            .cloneAndClear()
            .forEach { showAction ->
                this?.applyAction(showAction)
            }
    }
}
