/*
 * Measures timing for one loaded ad and forwards each ad event to NotifierService with the
 * waterfall's load result. onLoad stamps the load time, onShow turns it into timeToShow and starts
 * the close timer, and notifyClose measures timeToClose. Events sent before a show, or a show
 * without an earlier onLoad, report 0 ms.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded

internal class AdNotifierDefault(
    private val waterfallLoaded: WaterfallLoaded,
    private val notifierService: NotifierService,
    private val timeProvider: TimeProvider
) : AdNotifier {

    private var loadTime: Long? = null
    private var closeTime: Long? = null
    private var timeToShow: Long = 0
    private var timeToClose: Long = 0

    override fun onLoad() {
        loadTime = timeProvider.nowInMilliseconds()
    }

    override fun onShow() {
        loadTime?.also {
            // Example: loaded at 1000 ms and shown at 4000 ms gives timeToShow 3000, and about
            // 4000 becomes the close timer's start.
            timeToShow = timeProvider.nowInMilliseconds() - it
            closeTime = timeProvider.nowInMilliseconds()
        }
    }

    override fun notifyImpression() {
        notifierService.onImpression(waterfallLoaded.loadResult, timeToShow)
    }

    override fun notifyImpressionError(showError: ShowError) {
        notifierService.onImpressionError(waterfallLoaded.loadResult, timeToShow, showError)
    }

    override fun notifyClick() {
        notifierService.onClick(waterfallLoaded.loadResult, timeToShow)
    }

    override fun notifyEarnedReward() {
        notifierService.onEarnedReward(waterfallLoaded.loadResult, timeToShow)
    }

    override fun notifyClose() {
        // closeTime is only set when onShow follows onLoad, so otherwise timeToClose stays 0 but
        // onClosed is still sent.
        closeTime?.also {
            timeToClose = timeProvider.nowInMilliseconds() - it
        }
        notifierService.onClosed(waterfallLoaded.loadResult, timeToShow, timeToClose)
    }
}
