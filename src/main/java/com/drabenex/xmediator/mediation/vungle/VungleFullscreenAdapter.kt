/*
 * Adapts Vungle's fullscreen ad API to RewardedAdapter. onLoad checks a registry shared by every
 * instance, registers this adapter under its placement id, and then calls Vungle.loadAd. onShowed
 * plays the ad. The two callback objects pass Vungle events on to the load, show and reward
 * listeners. onDestroy removes the registration only when this instance is the one registered.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.drabenex.xmediator.mediation.vungle.utils.PlacementsInUse
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

class VungleFullscreenAdapter(private val loadParams: VungleLoadParams) : RewardedAdapter() {

    companion object {
        /**
         * Kept in the companion, so all VungleFullscreenAdapter instances share one registry keyed
         * by placement id.
         */
        private val placementsInUse = PlacementsInUse<VungleFullscreenAdapter>()
    }

    /**
     * Asks Vungle on every read; the adapter caches no ready flag of its own.
     */
    override val isReady: Boolean
        get() = Vungle.canPlayAd(loadParams.placementId, loadParams.adMarkup)

    override fun onLoad() {
        val placementId = loadParams.placementId
        // If adapter A registered "p1" and has not been destroyed, adapter B loading "p1" fails
        // with "ALREADY_LOADED" and never reaches Vungle.
        if (placementsInUse.isInUse(placementId)) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    message = "ALREADY_LOADED"
                )
            )
            return
        }
        // Registers before the request, and the entry stays until onDestroy even if the load
        // callback reports an error.
        placementsInUse.add(placementId, this)
        Vungle.loadAd(placementId, loadParams.adMarkup, null, loadAdCallback)
    }

    override fun onShowed(activity: Activity) {
        // The activity is not passed on; Vungle plays with a null config.
        Vungle.playAd(loadParams.placementId, loadParams.adMarkup, null, playAdCallback)
    }

    override fun onDestroy() {
        // The identity check stops a rejected adapter, when it is destroyed, from removing the
        // registration of the adapter that owns the placement.
        if (placementsInUse.isSameInstance(loadParams.placementId, this)) {
            placementsInUse.remove(loadParams.placementId)
        }
    }

    private val loadAdCallback = object : LoadAdCallback {
        override fun onAdLoad(placementId: String) {
            loadListener?.onLoaded()
        }

        override fun onError(placementId: String, exception: VungleException) {
            XMediatorLogger.warning(Category.vungle) { "Fullscreen.LoadOnError: ${exception.localizedMessage} - ${exception.message})" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = exception.exceptionCode,
                    message = exception.localizedMessage
                )
            )
        }
    }

    private val playAdCallback = object : PlayAdCallback {
        override fun onAdStart(placementId: String) {
            // Unlike the banner adapter, onShowed fires when the ad starts, not on a click.
            showListener?.onShowed()
        }

        override fun onAdEnd(placementId: String?) {
            showListener?.onDismissed()
        }

        override fun onAdEnd(placementId: String?, completed: Boolean, isCTAClicked: Boolean) {
            // No-Op
        }

        override fun onAdClick(placementId: String?) {
            showListener?.onClicked()
        }

        override fun onAdRewarded(placementId: String?) {
            // The reward goes only to rewardListener; the three-argument onAdEnd, which carries
            // the completed flag, does nothing.
            rewardListener?.onEarnReward()
        }

        override fun onAdLeftApplication(placementId: String?) {
            // No-Op
        }

        override fun creativeId(creativeId: String) {
            // No-Op
        }

        override fun onError(placementId: String?, exception: VungleException) {
            // Logged as an error; the exception code and localized message are passed to
            // showListener as ShowFailed.
            XMediatorLogger.error(Category.vungle) { "Fullscreen.ShowOnError: ${exception.localizedMessage} - ${exception.message})" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    code = exception.exceptionCode,
                    message = exception.localizedMessage
                )
            )
        }

        override fun onAdViewed(placementId: String?) {
            showListener?.onNetworkImpression()
        }
    }
}
