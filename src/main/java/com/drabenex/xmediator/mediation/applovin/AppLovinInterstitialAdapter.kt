/*
 * Adapts AppLovin interstitials to InterstitialAdapter. onLoad asks the ad service for the zone's
 * next ad, the load listener keeps it, and onShowed renders it in a new AppLovinInterstitialAd.
 * AppLovin callbacks are forwarded to the base class's load and show listeners, whichever are set.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.app.Application
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.utils.appLovin

class AppLovinInterstitialAdapter(
    private val context: Application,
    private val appLovinSdk: AppLovinSdk,
    private val loadParams: AppLovinLoadParams
) : InterstitialAdapter() {

    /**
     * Set by the load callback and cleared on show or destroy; isReady reflects it.
     */
    private var loadedAd: AppLovinAd? = null

    override val isReady: Boolean
        get() = loadedAd != null

    override fun onLoad() {
        appLovinSdk.adService.loadNextAdForZoneId(loadParams.zoneId, appLovinLoadListener)
    }

    override fun onShowed(activity: Activity) {
        val ad = loadedAd
        if (ad == null) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = "No ad loaded"))
            return
        }
        // An AppLovin ad is shown once
        loadedAd = null
        AppLovinInterstitialAd.create(appLovinSdk, context).run {
            setAdDisplayListener(appLovinDisplayListener)
            setAdClickListener(appLovinClickListener)
            showAndRender(ad)
        }
    }

    override fun onDestroy() {
        loadedAd = null
    }

    private val appLovinLoadListener = object : AppLovinAdLoadListener {
        override fun adReceived(ad: AppLovinAd) {
            loadedAd = ad
            // The load listener receives the ad's numeric AppLovin id as text.
            loadListener?.onLoaded(ad.adIdNumber.toString())
        }

        override fun failedToReceiveAd(errorCode: Int) {
            XMediatorLogger.warning(Category.appLovin) { "Interstitial failed to load: $errorCode" }
            // The AppLovin error code is passed on in RequestFailed.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode))
        }
    }

    private val appLovinDisplayListener = object : AppLovinAdDisplayListener {
        override fun adDisplayed(ad: AppLovinAd) {
            showListener?.onShowed()
        }

        override fun adHidden(ad: AppLovinAd) {
            showListener?.onDismissed()
        }
    }

    /**
     * Click and display callbacks go to showListener; if none is set, they are dropped.
     */
    private val appLovinClickListener = AppLovinAdClickListener { _ ->
        showListener?.onClicked()
    }
}
