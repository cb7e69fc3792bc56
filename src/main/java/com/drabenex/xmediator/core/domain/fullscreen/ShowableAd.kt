package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded

/**
 * A loaded interstitial or rewarded ad. It reads the waterfall's adapter each time, since a background
 * waterfall may replace it until the ad is shown.
 */
internal class ShowableAd(val waterfallLoaded: WaterfallLoaded) {
    private var showListener: AdapterShowListener? = null
    private var rewardListener: RewardListener? = null

    private val adapter: InterstitialAdapter
        get() = waterfallLoaded.loadable as InterstitialAdapter

    val loadResult: InternalLoadResult
        get() = waterfallLoaded.loadResult

    val isReady: Boolean
        get() = adapter.isReady

    fun show(activity: Activity) {
        waterfallLoaded.consume()
        adapter.showListener = showListener
        (adapter as? RewardedAdapter)?.rewardListener = rewardListener
        adapter.show(activity)
    }

    fun setShowListener(listener: AdapterShowListener) {
        showListener = listener
        adapter.showListener = listener
    }

    fun setRewardListener(listener: RewardListener) {
        rewardListener = listener
        (adapter as? RewardedAdapter)?.rewardListener = listener
    }

    fun clearLoadListener() {
        adapter.loadListener = null
    }

    fun clearShowListener() {
        showListener = null
        rewardListener = null
        adapter.showListener = null
        (adapter as? RewardedAdapter)?.rewardListener = null
    }

    fun destroy() {
        clearShowListener()
        adapter.destroy()
    }
}

/**
 * How long the ad took to show (and to close) after it loaded, and why it failed to show.
 */
internal data class ShowDetails(
    val timeToShow: Long,
    val showError: ShowError? = null,
    val timeToClose: Long? = null,
)

/**
 * Turns a bid's targeting into the keywords string ("key:value,key:value").
 */
internal class TargetingParser {
    fun toKeywords(targeting: Map<String, Any>): String =
        targeting.entries.joinToString(",") { (key, value) ->
            val values = if (value is Collection<*>) value else listOf(value)
            values.joinToString(",") { "$key:$it" }
        }
}
