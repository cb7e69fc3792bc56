/*
 * Loads and shows an InMobi fullscreen ad for a numeric placement by implementing the onLoad,
 * onShowed and onDestroy hooks of RewardedAdapter. Each load creates a new InMobiInterstitial with
 * the shared eventListener, and isReady asks that instance. InMobi's callbacks map one to one onto
 * the inherited listeners: display, impression, click and dismissal go to showListener, and
 * unlocked rewards go to onEarnReward.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.inMobi
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

// Interstitial and rewarded: the InMobi placement decides which of them it serves
internal class InMobiFullscreenAdapter(
    private val context: Application,
    private val loadParams: InMobiLoadParams
) : RewardedAdapter() {

    private var interstitial: InMobiInterstitial? = null

    /**
     * False both before onLoad and after onDestroy, because the field is null at those times.
     */
    override val isReady: Boolean
        get() = interstitial?.isReady ?: false

    override fun onLoad() {
        interstitial = InMobiInterstitial(context, loadParams.placementId, eventListener).apply { load() }
    }

    // InMobi shows in its own activity
    override fun onShowed(activity: Activity) {
        // With no interstitial the call does nothing, and no show callback follows.
        interstitial?.show()
    }

    override fun onDestroy() {
        // Only drops the reference, so isReady turns false.
        interstitial = null
    }

    private val eventListener = object : InterstitialAdEventListener() {
        override fun onAdLoadSucceeded(ad: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
            loadListener?.onLoaded(adMetaInfo.creativeID)
        }

        override fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
            XMediatorLogger.warning(Category.inMobi) { "Fullscreen failed to load: ${status.statusCode} ${status.message}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(message = status.statusCode.name, reason = status.message)
            )
        }

        override fun onAdDisplayed(ad: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
            showListener?.onShowed()
        }

        override fun onAdDisplayFailed(ad: InMobiInterstitial) {
            XMediatorLogger.warning(Category.inMobi) { "Fullscreen failed to show" }
            // InMobi gives no reason here, so a fixed message is sent.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = "AD_DISPLAY_FAILED"))
        }

        override fun onAdImpression(ad: InMobiInterstitial) {
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(ad: InMobiInterstitial, params: Map<Any, Any>) {
            showListener?.onClicked()
        }

        override fun onRewardsUnlocked(ad: InMobiInterstitial, rewards: Map<Any, Any>) {
            // The rewards map is not inspected, so any unlock counts as earning the reward.
            rewardListener?.onEarnReward()
        }

        override fun onAdDismissed(ad: InMobiInterstitial) {
            showListener?.onDismissed()
        }
    }
}
