/*
 * Loads and shows an ironSource demand-only interstitial for a single instance id. onLoad
 * registers the inner Listener with IronSourceInterstitialManager under that id before asking the
 * SDK to load, and onDestroy unregisters the same listener. The SDK's callbacks reach the Listener
 * through that registration, and it forwards them to the base adapter's loadListener and
 * showListener. Readiness and showing are both looked up in the SDK by instance id.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

class IronSourceInterstitialAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams,
) : InterstitialAdapter() {

    /**
     * The same instance goes to registerAdapter and unregisterAdapter, so the manager gets back
     * the very listener it stored.
     */
    private val listener = Listener()

    /**
     * Not tracked locally; every read asks the SDK about this instance id.
     */
    override val isReady: Boolean
        get() = IronSource.isISDemandOnlyInterstitialReady(loadParams.instanceId)

    override fun onLoad() {
        // Only a weak reference is held, so if the activity is gone the load fails at once with
        // MISSING_ACTIVITY.
        activityWeakReference.get()?.also { activity ->
            if (IronSourceInterstitialManager.registerAdapter(loadParams.instanceId, listener)) {
                // When a payload is present it is passed to the SDK with the load; otherwise the
                // instance is loaded by id alone.
                if (loadParams.payload != null) {
                    IronSource.loadISDemandOnlyInterstitialWithAdm(
                        activity,
                        loadParams.instanceId,
                        loadParams.payload
                    )
                } else {
                    IronSource.loadISDemandOnlyInterstitial(activity, loadParams.instanceId)
                }
            } else {
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        reason = "ALREADY_LOADED"
                    )
                )
            }
        } ?: run {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    reason = "MISSING_ACTIVITY"
                )
            )
        }
    }

    /**
     * The passed activity is not used; the SDK shows by instance id.
     */
    override fun onShowed(activity: Activity) {
        IronSource.showISDemandOnlyInterstitial(loadParams.instanceId)
    }

    /**
     * Unregistering frees the instance id, so a later adapter for it can register again.
     */
    override fun onDestroy() {
        IronSourceInterstitialManager.unregisterAdapter(loadParams.instanceId, listener)
    }

    /**
     * Inner so it can reach the adapter's listeners; each callback ignores its instanceId argument
     * and reports for this adapter.
     */
    inner class Listener : InterstitialAdapterListener {
        override fun onInterstitialAdReady(instanceId: String) {
            loadListener?.onLoaded()
        }

        override fun onInterstitialAdLoadFailed(
            instanceId: String,
            ironSourceError: IronSourceError
        ) {
            // Logs the SDK message and code, then hands only the code on in the load error.
            XMediatorLogger.info(Category.ironSource) {
                "onIronSourceInterstitialLoadFailed: ${ironSourceError.errorMessage}    " +
                        "code: ${ironSourceError.errorCode}"
            }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = ironSourceError.errorCode
                )
            )
        }

        /**
         * The SDK's opened event is reported as the ad being shown, and closed as dismissed.
         */
        override fun onInterstitialAdOpened(instanceId: String) {
            showListener?.onShowed()
        }

        override fun onInterstitialAdClosed(instanceId: String) {
            showListener?.onDismissed()
        }

        override fun onInterstitialAdShowFailed(
            instanceId: String,
            ironSourceError: IronSourceError
        ) {
            // Show failures are logged as warnings, unlike load failures, then the SDK code is
            // passed on in the show error.
            XMediatorLogger.warning(Category.ironSource) {
                "InterstitialShowFailed: ${ironSourceError.errorMessage}    " +
                        "code: ${ironSourceError.errorCode}"
            }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    code = ironSourceError.errorCode
                )
            )
        }

        override fun onInterstitialAdClicked(instanceId: String) {
            showListener?.onClicked()
        }
    }
}
