/*
 * Wraps a Google Ad Manager banner behind the mediation BannerAdapter contract. load builds an
 * AdManagerAdView sized from bannerSize, attaches a fresh AdListener, sends a request carrying
 * custom targeting, the request agent and consent, and publishes the view at once. The SDK's
 * callbacks are then routed through the notify...OrLog helpers. destroy releases the view created
 * by load and does nothing if load has not run.
 */
package com.drabenex.xmediator.mediation.google_ads.dfp

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.google_ads.addConsent
import com.drabenex.xmediator.mediation.google_ads.addCustomTargeting
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnClickedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnDismissedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToLoadOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnLoadedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnNetworkImpressionOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnShowedOrLog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import java.lang.ref.WeakReference

internal class GoogleAdManagerBannerAdapter(
    private val bannerSize: BannerSize,
    private val loadParams: GoogleLoadParams,
    private val context: Context,
    private val logger: GoogleLogger,
    private val activityRef: WeakReference<Activity?>
) : BannerAdapter {

    /**
     * True; impressions are forwarded from the SDK's onAdImpression callback below.
     */
    override var networkImpressionAware: Boolean = true
    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null

    /**
     * Stays null until load runs, so destroy uses a safe call.
     */
    private var adView: AdManagerAdView? = null

    /**
     * Each load attaches a new listener instance to its own view.
     */
    private fun createAdListener() = object : AdListener() {
        override fun onAdClosed() {
            logger.debug { "onAdClosed" }
            notifyOnDismissedOrLog(logger)
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            logger.info { "onAdFailedToLoad: ${adError.message} (${loadParams.adunitId})" }
            notifyOnFailedToLoadOrLog(AdapterLoadError.RequestFailed(adError.code, message = adError.message), logger)
        }

        override fun onAdImpression() {
            logger.debug { "onAdImpression" }
            notifyOnNetworkImpressionOrLog(logger)
        }

        override fun onAdLoaded() {
            logger.info { "onAdLoaded: ${loadParams.adunitId}" }
            notifyOnLoadedOrLog(logger = logger)
        }

        // An opened banner means the user tapped it, so the click is reported first and the show
        // second.
        override fun onAdOpened() {
            logger.debug { "onAdOpened" }
            notifyOnClickedOrLog(logger)
            notifyOnShowedOrLog(logger)
        }
    }

    override fun destroy() {
        logger.debug { "destroy" }
        adView?.destroy()
    }

    override fun load() {
        logger.debug { "load" }
        // Each load call creates a new view and overwrites adView.
        adView = AdManagerAdView(context).apply {
            setAdSizes(resolveAdSize())
            adUnitId = this@GoogleAdManagerBannerAdapter.loadParams.adunitId
            // With FOCUS_BLOCK_DESCENDANTS set, child views of the banner cannot take focus.
            if (this@GoogleAdManagerBannerAdapter.loadParams.blockDescendantsFocusability) {
                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }
        }.also {
            it.adListener = createAdListener()
            // Consent is read through activityRef, and that Activity may already have been
            // collected.
            AdManagerAdRequest
                .Builder()
                .addCustomTargeting(this.loadParams.customTargeting)
                .setRequestAgent(this.loadParams.mediationName)
                .addConsent(activityRef, this.loadParams.consent)
                .build()
                .run { it.loadAd(this) }

        }.also {
            // The view is published before onAdLoaded fires, so it can be read while the request
            // is still pending.
            view = it
        }
    }

    /**
     * This when is exhaustive over BannerSize. Phone maps to 320x50, Tablet to 728x90 and Mrec to
     * 300x250.
     */
    private fun resolveAdSize() = when(bannerSize) {
        BannerSize.Phone -> AdSize.BANNER
        BannerSize.Tablet -> AdSize.LEADERBOARD
        BannerSize.Mrec -> AdSize.MEDIUM_RECTANGLE
    }
}
