/*
 * Turns a Google rewarded ad that has already won a bid into a mediation rewarded adapter. Loading
 * only checks that the bid is still unclaimed in the optional per-placement cache, and it never
 * stores an ad in biddableAd. Showing attaches full-screen and reward callbacks to the ad held by
 * biddableAd, and destroying removes both. Readiness depends only on biddableAd still holding an
 * ad.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.adapter

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleAdsRewardedBiddableAd
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsCache
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnClickedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnDismissedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnEarnRewardOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToShowOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnNetworkImpressionOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnShowedOrLog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * When cache is null, no single-use check is made and every load succeeds.
 */
internal class GoogleAdsRewardedBidderAdapter(
    private val placementId: String,
    private val biddableAd: GoogleAdsRewardedBiddableAd,
    private val logger: GoogleLogger,
    private val cache: GoogleAdsCache<RewardedAd>?,
) : RewardedAdapter() {

    /**
     * Loading never sets the ad, so this stays true until onDestroy clears the reference.
     */
    override val isReady: Boolean
        get() = biddableAd.rewardedAd != null

    override fun onDestroy() {
        // Detaching the callback before dropping the ad stops later SDK events from reaching this
        // adapter.
        biddableAd.rewardedAd?.fullScreenContentCallback = null
        biddableAd.rewardedAd = null
    }

    override fun onLoad() {
        // The entry for placementId works as a one-time token. The first load finds it, reports
        // success and removes it, so a second load on the same placement reaches the ALREADY_USED
        // failure.
        cache?.let { cache ->
            cache.get(placementId)?.let {
                // Only the presence of the cached ad matters here, because the ad shown is still
                // the one in biddableAd.
                loadListener?.onLoaded()
                cache.remove(placementId)
                return
            }
            // A cached bid ad can only be consumed once
            return loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "ALREADY_USED")) ?: Unit
        }
        // With no cache there is nothing to check, so the load is reported as successful at once.
        loadListener?.onLoaded()
    }

    override fun onShowed(activity: Activity) {
        // The callback is set before show so that showed, impression and failure events reach this
        // adapter. If the ad is null, both calls are skipped and no event is reported.
        biddableAd.rewardedAd?.fullScreenContentCallback = createShowCallback()
        biddableAd.rewardedAd?.show(activity, createRewardListener())
    }

    private fun createShowCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdClicked() {
                logger.debug { "onAdClicked" }
                notifyOnClickedOrLog(logger)
            }

            override fun onAdDismissedFullScreenContent() {
                logger.debug { "onAdDismissedFullScreenContent" }
                notifyOnDismissedOrLog(logger)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                logger.error { "onAdFailedToShowFullScreenContent: $adError" }
                // Only the SDK error code is forwarded, and the rest of the error goes to the log.
                notifyOnFailedToShowOrLog(AdapterShowError.ShowFailed(adError.code), logger)
            }

            override fun onAdImpression() {
                logger.debug { "onAdImpression" }
                notifyOnNetworkImpressionOrLog(logger)
            }

            override fun onAdShowedFullScreenContent() {
                logger.debug { "onAdShowedFullScreenContent" }
                notifyOnShowedOrLog(logger)
            }
        }
    }

    /**
     * Each reward grant reports an earned reward, without passing on the amount or type.
     */
    private fun createRewardListener() =
        OnUserEarnedRewardListener {
            logger.debug { "onUserEarnedReward" }
            notifyOnEarnRewardOrLog(logger)
        }
}
