/*
 * Adapts a Google banner to client-side bidding. getBids first looks in the cache under the bid
 * slot's bidID. On a miss it builds a new AdView and suspends until AdListenerImpl or the request
 * resolver resumes it. A loaded view is priced by EcpmCalculator and cached under the same bidID.
 * The response carries that price and this adapter itself. The same instance is later embedded
 * through view and released through destroy.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.banner.Embeddable
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.google_ads.AdRequestResolver
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsCache
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdLoadedMessage
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class GoogleAdsBannerBiddableAd(
    private val context: Context,
    private val bidSlot: BidSlot,
    private val requestResolver: AdRequestResolver,
    private val bannerSize: BannerSize,
    internal val loadParams: GoogleLoadParams,
    internal val logger: GoogleLogger,
    private val ecpmCalculator: EcpmCalculator,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val cache: GoogleAdsCache<AdView>?
) : Embeddable,
    BidderAdapter {

    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null
    override var networkImpressionAware: Boolean = true
    /**
     * Set only by requestNewAd. A cache hit fills view but leaves this null, so destroy does not
     * destroy a cached view.
     */
    internal var adView: AdView? = null

    /**
     * Returns null on a miss so getBids falls through to a network request. On a hit, a listener
     * without a continuation is attached, so only lifecycle events are forwarded. The bid result
     * comes straight from handleLoadSuccess.
     */
    private fun loadFromCache(): Either<AdapterLoadError, BidderAdapterResponse>? {
        cache?.get(bidSlot.bidID)?.let { cachedAdView ->
            view = cachedAdView
            cachedAdView.adListener = createAdListener()
            return handleLoadSuccess(cachedAdView)
        }
        return null
    }

    /**
     * The params map lets the caller find both the placement id and this adapter instance.
     */
    private fun createResponse(price: Float): Either<AdapterLoadError, BidderAdapterResponse> {
        logger.info { buildOnAdLoadedMessage(adView?.responseInfo) }
        return BidderAdapterResponse(
            price = price,
            params = mapOf("google-placement-id" to bidSlot.bidID, "google-ad" to this),
            bidType = bidSlot.bidType
        ).success()
    }

    /**
     * Used by both the cached and the freshly loaded path. A view is cached only after its eCPM is
     * known. When calculateEcpmOf returns null, the result is error 100002 and nothing is saved.
     */
    internal fun handleLoadSuccess(
        view: AdView?,
    ): Either<AdapterLoadError, BidderAdapterResponse> {
        val ecpm =
            ecpmCalculator.calculateEcpmOf(adView = view) ?: return ecpmEstimateError()

        saveToCache(view)

        return createResponse(ecpm)
    }

    private fun createAdListener(continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>? = null) = AdListenerImpl(
        continuation = continuation,
        ad = this
    )

    /**
     * view is exposed as soon as the request starts, before the SDK reports a load result.
     */
    @SuppressLint("MissingPermission")
    private fun loadAd(request: AdRequest) {
        adView?.loadAd(request)
        view = adView
    }

    /**
     * Phone maps to the standard banner, Tablet to leaderboard and Mrec to medium rectangle.
     */
    private fun BannerSize.toAdSize() =
        when (this) {
            BannerSize.Phone -> AdSize.BANNER
            BannerSize.Tablet -> AdSize.LEADERBOARD
            BannerSize.Mrec -> AdSize.MEDIUM_RECTANGLE
        }

    private fun saveToCache(view: AdView?) {
        view?.let {
            cache?.save(key = bidSlot.bidID, ad = it)
        }
    }

    private fun ecpmEstimateError(): Either<AdapterLoadError, BidderAdapterResponse> =
        AdapterLoadError.RequestFailed(
            100002,
            message = "Could not estimate ecpm for ad."
        ).error()

    /**
     * Clears listeners and view before destroying adView, so later callbacks find no listener to
     * notify.
     */
    override fun destroy() {
        view = null
        loadListener = null
        showListener = null
        adView?.destroy()
        adView = null
    }

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        loadFromCache() ?: requestNewAd()

    /**
     * Runs on the given dispatcher, Main by default, because AdView is created and loaded inside
     * this block.
     */
    private suspend fun requestNewAd(): Either<AdapterLoadError, BidderAdapterResponse> =
        wrapCallback(dispatcher) { continuation ->
            logger.debug { "Requesting new banner ad" }
            adView = AdView(context).apply {
                adSize = bannerSize.toAdSize()
                adUnitId = bidSlot.bidID

                // Keeps child views of the banner from taking focus when the load params ask for
                // it.
                if (loadParams.blockDescendantsFocusability) {
                    descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                }
            }
            // The listener is attached before any request is made, so no load callback is missed.
            adView?.adListener = createAdListener(continuation)

            // If the request cannot be built, the bid fails with the resolver's error and no ad
            // load is attempted.
            requestResolver.resolve { result ->
                when (result) {
                    is Either.Success -> loadAd(result.value)
                    is Either.Error -> continuation.resume(result.error.error())
                }
            }
        }

    /**
     * Only logs a warning; loading happens through getBids.
     */
    override fun load() = logger.warning { "Adapter load() called. It should not be called, only load through getBids()" }
}
