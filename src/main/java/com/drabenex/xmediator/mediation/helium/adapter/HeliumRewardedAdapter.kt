/*
 * Adapts a fullscreen ad already obtained through the Chartboost Mediation SDK to the rewarded-ad
 * contract. Loading fetches nothing: when caching is enabled it claims the placement's entry in a
 * shared fullscreen cache, and otherwise it simply reports success. Showing first installs a
 * listener that forwards reward, click, close and impression events, then shows the ad and maps
 * the show result to success or failure. Destroy invalidates the ad only when a network-wide flag
 * allows it.
 */
package com.drabenex.xmediator.mediation.helium.adapter

import android.app.Activity
import com.chartboost.heliumsdk.ad.ChartboostMediationAdShowResult
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdListener
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdShowListener
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork
import com.drabenex.xmediator.mediation.helium.entities.FullscreenParams
import com.drabenex.xmediator.mediation.helium.utils.helium

class HeliumRewardedAdapter(
    params: FullscreenParams,
) : RewardedAdapter() {

    private val rewardedAd = params.ad
    private val placementId = params.placementId

    /**
     * Re-evaluated on every access, so it is null whenever fullscreen caching is switched off at
     * that moment, and callers treat null as having no cache.
     */
    private val cache
        get() = HeliumFullscreenCache.takeIf {
            XMediatorHeliumMediationNetwork.cacheFullscreenEnabled
        }

    /**
     * Reports ready unconditionally; readiness is never checked against the SDK ad.
     */
    override val isReady: Boolean
        get() = true

    private val tag = "Rewarded"

    override fun onLoad() {
        val adHelium = cache?.get(placementId)
        // With caching on, a missing entry means an earlier load already claimed this placement's
        // ad, so the load fails as ALREADY_USED. Example: two loads for one placement; the first
        // removes the entry, the second sees null and fails.
        if (adHelium == null && cache != null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    null,
                    "ALREADY_USED",
                    null,
                )
            )
        } else {
            // Removing the entry claims it, so a later load for the same placement fails; with
            // caching off this is skipped and the load always succeeds.
            cache?.remove(placementId)
            loadListener?.onLoaded()
        }
    }

    override fun onShowed(activity: Activity) {
        // Set before showing so that callbacks raised during the show reach this adapter's
        // listeners.
        rewardedAd.listener = object : ChartboostMediationFullscreenAdListener {
            override fun onAdRewarded(ad: ChartboostMediationFullscreenAd) {
                rewardListener?.onEarnReward()
            }

            override fun onAdClicked(ad: ChartboostMediationFullscreenAd) {
                showListener?.onClicked()
            }

            override fun onAdClosed(ad: ChartboostMediationFullscreenAd, error: ChartboostMediationAdException?) {
                error?.chartboostMediationError?.let {
                    XMediatorLogger.warning(Category.helium) { "$tag onAdClosed with error: ${it.message}" }
                }
                // Dismissal is reported whether or not the close carried an error.
                showListener?.onDismissed()
            }

            override fun onAdExpired(ad: ChartboostMediationFullscreenAd) {
                XMediatorLogger.debug(Category.helium) { "$tag onAdExpired" }
            }

            override fun onAdImpressionRecorded(ad: ChartboostMediationFullscreenAd) {
                XMediatorLogger.debug(Category.helium) { "$tag onAdImpressionRecorded" }
                showListener?.onNetworkImpression()
            }
        }

        rewardedAd.showFullscreenAdFromJava(
            activity,
            object : ChartboostMediationFullscreenAdShowListener {
                override fun onAdShown(result: ChartboostMediationAdShowResult) {
                    // A non-null error becomes a show failure, with the error's ordinal as its
                    // code; a null error means the show succeeded.
                    result.error?.let { error ->
                        XMediatorLogger.warning(Category.helium) { "$tag onAdShown with error: ${error.message}" }
                        showListener?.onFailedToShow(
                            AdapterShowError.ShowFailed(
                                error.ordinal,
                                error.message
                            )
                        )
                    } ?: showListener?.onShowed()
                }
            }
        )
    }

    override fun onDestroy() {
        // When this flag is off, the ad is left as it is on destroy.
        if (XMediatorHeliumMediationNetwork.invalidateFullscreenAdEnabled) {
            rewardedAd.invalidate()
            XMediatorLogger.info(Category.helium) { "$tag  invalidate" }
        }
    }
}
