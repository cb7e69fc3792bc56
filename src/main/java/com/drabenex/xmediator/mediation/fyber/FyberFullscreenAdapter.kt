/*
 * Drives one Fyber fullscreen spot for both interstitial and rewarded instances. onLoad builds a
 * fullscreen unit controller with the events listener and a reward callback, keeps it for showing,
 * attaches it to a new spot and requests the ad; the request listener reports the load result.
 * isReady asks the spot, and onShowed shows through the kept controller in the given activity.
 * onDestroy drops both. Display events become onShowed plus onNetworkImpression, clicks, show
 * failures and dismissals on the show listener.
 */
package com.drabenex.xmediator.mediation.fyber

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fyber.utils.fyber
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveUnitController

// Interstitial and rewarded: the spot's setup on Fyber's side decides which of them it serves
internal class FyberFullscreenAdapter(private val loadParams: FyberLoadParams) : RewardedAdapter() {

    private var adSpot: InneractiveAdSpot? = null
    /**
     * Kept apart from the spot because showing goes through the controller, not the spot.
     */
    private var unitController: InneractiveFullscreenUnitController? = null

    /**
     * False before onLoad and after onDestroy, since the spot is null then.
     */
    override val isReady: Boolean
        get() = adSpot?.isReady ?: false

    override fun onLoad() {
        val controller = InneractiveFullscreenUnitController().apply {
            setEventsListener(eventsListener)
            // A reward reaches rewardListener however the instance is used; with no listener set
            // it is dropped.
            setRewardedListener { rewardListener?.onEarnReward() }
        }
        unitController = controller
        adSpot = InneractiveAdSpotManager.get().createSpot().apply {
            addUnitController(controller)
            setRequestListener(requestListener)
            requestAd(loadParams.toAdRequest())
        }
    }

    override fun onShowed(activity: Activity) {
        // Does nothing when onLoad never ran or onDestroy cleared the controller.
        unitController?.show(activity)
    }

    override fun onDestroy() {
        adSpot?.destroy()
        adSpot = null
        unitController = null
    }

    /**
     * Created at construction, so it is ready when onLoad registers it.
     */
    private val requestListener = object : InneractiveAdSpot.RequestListener {
        override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {
            loadListener?.onLoaded()
        }

        override fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot, errorCode: InneractiveErrorCode) {
            XMediatorLogger.warning(Category.fyber) { "Fullscreen failed to load: ${errorCode.name}" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(message = errorCode.name))
        }
    }

    private val eventsListener = object : InneractiveFullscreenAdEventsListener {
        // Fyber reports the ad on screen with its impression
        override fun onAdImpression(adSpot: InneractiveAdSpot) {
            // onShowed always precedes onNetworkImpression for the same event.
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(adSpot: InneractiveAdSpot) {
            showListener?.onClicked()
        }

        override fun onAdEnteredErrorState(adSpot: InneractiveAdSpot?, adDisplayError: InneractiveUnitController.AdDisplayError) {
            XMediatorLogger.warning(Category.fyber) { "Fullscreen failed to show: ${adDisplayError.message}" }
            // The failure message is the display error's message text.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = adDisplayError.message))
        }

        override fun onAdDismissed(adSpot: InneractiveAdSpot) {
            showListener?.onDismissed()
        }
    }
}
