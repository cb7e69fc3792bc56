/*
 * Adapts a Google Ad Manager rewarded ad to the mediation RewardedAdapter contract. onLoad builds
 * an AdManagerAdRequest from the load params and starts RewardedAd.load. The load callback stores
 * the returned ad, which is the adapter's only state and what isReady checks. onShowed attaches
 * the full-screen callback and then shows the stored ad with a reward listener. Every SDK callback
 * is logged and passed on through the notify...OrLog helpers, so a call to onShowed has an effect
 * only after a successful load and before onDestroy.
 */
package com.drabenex.xmediator.mediation.google_ads.dfp

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.mediation.google_ads.addConsent
import com.drabenex.xmediator.mediation.google_ads.addCustomTargeting
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.buildAdFailedToLoadMessage
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdFailedToShowFullScreenContentMessage
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdLoadedMessage
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnClickedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnDismissedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnEarnRewardOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToLoadOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToShowOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnLoadedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnNetworkImpressionOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnShowedOrLog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.lang.ref.WeakReference

internal class GoogleAdManagerRewardedAdapter(
    private val loadParams: GoogleLoadParams,
    private val applicationContext: Context,
    private val logger: GoogleLogger,
    private val activityWeakReference: WeakReference<Activity>
) : RewardedAdapter() {
    /**
     * Set only by a successful load and cleared by onDestroy. While it is null, isReady reports
     * false and onShowed does nothing.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * The getter builds a new callback object on every access, so each RewardedAd.load call gets
     * its own instance; the two listener properties below work the same way.
     */
    private val onRewardedAdLoadCallback: RewardedAdLoadCallback
        get() = object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                logger.info {
                    buildAdFailedToLoadMessage(
                        adError,
                        loadParams
                    )
                }
                // Load failures become AdapterLoadError.RequestFailed, which carries both the SDK
                // error code and its message.
                notifyOnFailedToLoadOrLog(
                    AdapterLoadError.RequestFailed(adError.code, message = adError.message),
                    logger
                )
            }

            override fun onAdLoaded(ad: RewardedAd) {
                // The ad is stored before listeners are notified, so isReady already returns true
                // when they react to the load.
                rewardedAd = ad
                logger.info { buildOnAdLoadedMessage(ad.responseInfo) }
                notifyOnLoadedOrLog(logger = logger)
            }
        }

    private val onAdShowListener: FullScreenContentCallback
        get() = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                logger.debug { "onAdClicked" }
                notifyOnClickedOrLog(logger)
            }

            override fun onAdDismissedFullScreenContent() {
                logger.debug { "onAdDismissedFullScreenContent" }
                notifyOnDismissedOrLog(logger)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                logger.error { buildOnAdFailedToShowFullScreenContentMessage(adError) }
                // Only the SDK error code is carried in the ShowFailed error; the message reaches
                // only the error log.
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

    /**
     * The reward item the SDK passes in is not read; listeners learn only that a reward was
     * earned.
     */
    private val onRewardListener: OnUserEarnedRewardListener
        get() = OnUserEarnedRewardListener { item ->
            logger.debug { "onUserEarnedReward" }
            notifyOnEarnRewardOrLog(logger)
        }

    /**
     * Evaluated on every read, and each read writes a debug log line with the result.
     */
    override val isReady get() = (rewardedAd != null).also {
        logger.debug { "isReady: $it" }
    }

    override fun onDestroy() {
        logger.debug { "onDestroy" }
        // After this, isReady returns false and onShowed has no effect until another load
        // succeeds.
        rewardedAd = null
    }

    override fun onLoad() {
        logger.debug { "onLoad" }
        // Custom targeting, the mediation name as request agent, and consent are applied before
        // build(). Consent receives the weak activity reference, while the load itself uses the
        // application context.
        AdManagerAdRequest.Builder()
            .addCustomTargeting(loadParams.customTargeting)
            .setRequestAgent(loadParams.mediationName)
            .addConsent(activityWeakReference, loadParams.consent)
            .build()
            .also { adRequest ->
                RewardedAd.load(applicationContext, loadParams.adunitId, adRequest, onRewardedAdLoadCallback)
            }
    }

    override fun onShowed(activity: Activity) {
        logger.debug { "onShowed" }

        // The content callback is attached before show() so that events raised once the ad is
        // shown are routed to this adapter's notify helpers.
        rewardedAd?.apply {
            fullScreenContentCallback = onAdShowListener
        }

        // A null ad skips show() silently; no show failure is reported in that case.
        rewardedAd?.apply {
            show(activity, onRewardListener)
        }
    }
}
