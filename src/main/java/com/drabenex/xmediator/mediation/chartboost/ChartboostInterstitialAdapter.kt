/*
 * Interstitial adapter over a Chartboost Interstitial. onLoad creates it with a callback bound to
 * this adapter and starts caching. isReady follows its cached state, onShowed shows it, and
 * onDestroy clears its cache and drops it, so isReady turns false.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import com.chartboost.sdk.ads.Interstitial
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostLoadParams

class ChartboostInterstitialAdapter(private val loadParams: ChartboostLoadParams) : InterstitialAdapter() {

    private var interstitial: Interstitial? = null

    override val isReady: Boolean
        get() = interstitial?.isCached ?: false

    override fun onLoad() {
        interstitial = Interstitial(
            loadParams.adLocation,
            ChartboostFullscreenCallback(this),
            loadParams.mediation
        ).apply { cache() }
    }

    // Chartboost shows in its own activity
    override fun onShowed(activity: Activity) {
        interstitial?.show()
    }

    override fun onDestroy() {
        interstitial?.clearCache()
        interstitial = null
    }
}
