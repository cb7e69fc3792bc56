/*
 * Wraps a fullscreen ad handed in through FullscreenParams as an interstitial for the mediation
 * core, making no ad request of its own. Loading only checks the optional fullscreen cache, so
 * with caching on each cached placement can be reported loaded once. Showing installs a listener
 * on the ad, then shows it and maps the show result and later callbacks to the show listener.
 * Destroy invalidates the ad only when a network-level flag allows it.
 */
package com.drabenex.xmediator.mediation.helium.adapter

import android.app.Activity
import com.chartboost.heliumsdk.ad.ChartboostMediationAdShowResult
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdListener
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdShowListener
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork
import com.drabenex.xmediator.mediation.helium.entities.FullscreenParams
import com.drabenex.xmediator.mediation.helium.utils.helium

internal class HeliumInterstitialAdapter(
    params: FullscreenParams,
) : InterstitialAdapter() {

    private val tag: String = "Interstitial"

    private val interstitialAd: ChartboostMediationFullscreenAd = params.ad
    private val placementId: String = params.placementId

    /**
     * Read on every access, so a change to cacheFullscreenEnabled takes effect on the next call;
     * null means caching is off and load always reports success.
     */
    private val cache: HeliumFullscreenCache?
        get() = if (XMediatorHeliumMediationNetwork.cacheFullscreenEnabled) {
            HeliumFullscreenCache
        } else {
            null
        }

    override fun onLoad() {
        // With caching enabled, a missing entry means the ad was already consumed
        val fullscreenCache = cache
        if (fullscreenCache != null && fullscreenCache[placementId] == null) {
            loadListener?.apply {
                onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        null,
                        "ALREADY_USED",
                        null
                    )
                )
            }
            return
        }

        loadListener?.onLoaded()
        // Removing after reporting success consumes the entry: with caching on, a first adapter
        // for placement "p1" loads and clears it, and a second adapter for "p1" then fails with
        // ALREADY_USED until a new entry is put.
        cache?.remove(placementId)
    }

    override fun onShowed(activity: Activity) {
        // Set before showing so clicks, closes and impressions from this show reach the current
        // show listener.
        interstitialAd.listener = object : ChartboostMediationFullscreenAdListener {
            override fun onAdClicked(ad: ChartboostMediationFullscreenAd) {
                showListener?.onClicked()
            }

            override fun onAdClosed(
                ad: ChartboostMediationFullscreenAd,
                error: ChartboostMediationAdException?
            ) {
                error?.chartboostMediationError?.let { XMediatorLogger.warning(Category.helium) { "$tag onAdClosed with error: $it" } }
                showListener?.onDismissed()
            }

            // Expiry is only logged; no listener is told.
            override fun onAdExpired(ad: ChartboostMediationFullscreenAd) {
                XMediatorLogger.debug(Category.helium) { "$tag onAdExpired" }
            }

            override fun onAdImpressionRecorded(ad: ChartboostMediationFullscreenAd) {
                XMediatorLogger.debug(Category.helium) { "$tag onAdImpressionRecorded" }
                showListener?.onNetworkImpression()
            }

            override fun onAdRewarded(ad: ChartboostMediationFullscreenAd) = Unit
        }

        interstitialAd.showFullscreenAdFromJava(
            activity,
            object : ChartboostMediationFullscreenAdShowListener {
                // A non-null error in the result reports a show failure, using the error's ordinal
                // as the code and its message; otherwise the show counts as shown.
                override fun onAdShown(result: ChartboostMediationAdShowResult) {
                    val error = result.error
                    if (error != null) {
                        XMediatorLogger.warning(Category.helium) { "$tag onAdShown with error: $error" }
                        showListener?.onFailedToShow(
                            AdapterShowError.ShowFailed(
                                error.ordinal,
                                error.message
                            )
                        )
                    } else {
                        showListener?.onShowed()
                    }
                }
            }
        )
    }

    override fun onDestroy() {
        // Without the flag the ad is left as it is on destroy.
        if (XMediatorHeliumMediationNetwork.invalidateFullscreenAdEnabled) {
            interstitialAd.invalidate()
            XMediatorLogger.info(Category.helium) {
                "$tag  invalidate"
            }
        }
    }

    /**
     * Always true; readiness is not checked against the ad or the cache.
     */
    override val isReady: Boolean get() = true
}
