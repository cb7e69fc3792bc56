/*
 * Connects Google Mobile Ads banner callbacks to the owning GoogleAdsBannerBiddableAd. Load
 * outcomes resume the suspended bid request: a failure becomes a RequestFailed error, and a
 * success is turned into a priced response by the ad. When no continuation is given, as for a
 * listener attached to a cached view, the load callbacks do nothing. Close, impression and open
 * events are passed to the ad's notify helpers, which log when they cannot notify.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnClickedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnDismissedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnNetworkImpressionOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnShowedOrLog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

internal class AdListenerImpl(
    private val continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>?,
    private val ad: GoogleAdsBannerBiddableAd,
) : AdListener() {

    override fun onAdClosed() {
        ad.logger.debug { "onAdClosed" }
        ad.notifyOnDismissedOrLog(ad.logger)
    }

    /**
     * The SDK's error code and message are copied into RequestFailed, so the bid request fails
     * with the network's own reason.
     */
    override fun onAdFailedToLoad(adError: LoadAdError) {
        continuation?.let {
            ad.logger.info { "onAdFailedToLoad: $adError" }
            it.resume(
                AdapterLoadError.RequestFailed(
                    code = adError.code,
                    message = adError.message
                ).error()
            )
        }
    }

    override fun onAdImpression() {
        ad.logger.debug { "onAdImpression" }
        ad.notifyOnNetworkImpressionOrLog(ad.logger)
    }

    /**
     * Reads ad.adView rather than a view passed in, so requestNewAd must assign adView before this
     * listener can fire. If no eCPM can be estimated, the continuation is resumed with an error
     * instead of a response.
     */
    override fun onAdLoaded() {
        continuation?.resume(
            ad.handleLoadSuccess(
                view = ad.adView,
            )
        )
    }

    /**
     * Opening the ad is reported both as a click and as a show.
     */
    override fun onAdOpened() {
        ad.logger.debug { "onAdOpened" }
        ad.notifyOnClickedOrLog(ad.logger)
        ad.notifyOnShowedOrLog(ad.logger)
    }
}
