/*
 * Turns a Google rewarded ad into a bid for the mediation auction, serving an ad already in the
 * cache under the slot's bid ID when one exists and otherwise loading one through the Google SDK.
 * Both paths go through handleLoadSuccess, which stores the ad in rewardedAd, asks the ECPM
 * calculator for a price and returns either a success response or an estimation error. A network
 * load resolves an AdRequest first, then suspends in wrapCallback until a load callback resumes
 * it. An ad is written back to the cache only after it has been priced.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.google_ads.AdRequestResolver
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsCache
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class GoogleAdsRewardedBiddableAd(
    @get:VisibleForTesting internal val context: Context,
    @get:VisibleForTesting internal val bidSlot: BidSlot,
    private val adRequestResolver: AdRequestResolver,
    val logger: GoogleLogger,
    private val ecpmCalculator: EcpmCalculator,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val cache: GoogleAdsCache<RewardedAd>?,
) : BidderAdapter {

    /**
     * The last ad served from the cache or loaded. It stays null until a load succeeds, and it is
     * set even when pricing then fails.
     */
    var rewardedAd: RewardedAd? = null

    // Serves a cached ad when one exists, otherwise requests a new one.
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        loadCachedAd() ?: requestNewAd()

    /**
     * The response passes this bidder itself under "google-ad", so whoever wins the bid can reach
     * rewardedAd through it, with the bid ID kept as the placement.
     */
    private fun buildSuccessResponse(price: Float): Either<AdapterLoadError, BidderAdapterResponse> =
        success(
            BidderAdapterResponse(
                price = price,
                params = mapOf(
                    "google-placement-id" to bidSlot.bidID,
                    "google-ad" to this,
                ),
                bidType = bidSlot.bidType,
            )
        )

    /**
     * Returns null when there is no cache or no entry for the bid ID, which makes getBids fall
     * through to a network request.
     */
    private fun loadCachedAd(): Either<AdapterLoadError, BidderAdapterResponse>? {
        val cachedAd  = cache?.get(bidSlot.bidID) ?: return null
        return handleLoadSuccess(cachedAd)
    }

    /**
     * The field is assigned before pricing. A null ECPM skips caching and yields the estimation
     * error, so an ad the calculator cannot price is never written to the cache.
     */
    private fun handleLoadSuccess(rewardedAd : RewardedAd): Either<AdapterLoadError, BidderAdapterResponse> {
        this.rewardedAd = rewardedAd
        val result = ecpmCalculator.calculateEcpmOf(rewardedAd)
        return if (result == null) {
            ecpmEstimationError()
        } else {
            cacheAd(rewardedAd)
            buildSuccessResponse(result)
        }
    }

    /**
     * Keeps the Google SDK's numeric code and message, so the mediation layer sees the network's
     * own failure reason.
     */
    private fun handleFailedToLoad(error: LoadAdError): AdapterLoadError = AdapterLoadError.RequestFailed(
        code = error.code,
        message = error.message,
    )

    /**
     * wrapCallback suspends on the given dispatcher, Main by default, until exactly one of the
     * three branches below resumes the continuation.
     */
    private suspend fun requestNewAd(): Either<AdapterLoadError, BidderAdapterResponse> =
        wrapCallback(dispatcher) { continuation ->
            adRequestResolver.resolve {
                when (it) {
                    is Either.Success -> {
                        // The resolved AdRequest value is used for the load, and the bid ID
                        // doubles as the Google ad unit ID.
                        RewardedAd.load(
                            context,
                            bidSlot.bidID,
                            it.value,
                            object : RewardedAdLoadCallback() {
                                override fun onAdFailedToLoad(error: LoadAdError) {
                                    logger.info {
                                        "Rewarded ad failed to load: ${error.message}"
                                    }

                                    continuation.resume(
                                        error(handleFailedToLoad(error))
                                    )
                                }

                                override fun onAdLoaded(ad: RewardedAd) {
                                    logger.info {
                                        "Rewarded ad loaded: $ad"
                                    }

                                    // A loaded ad still goes through pricing, so a successful SDK
                                    // load can still end as an estimation error.
                                    continuation.resume(handleLoadSuccess(ad))
                                }
                            },
                        )
                    }
                    is Either.Error -> {
                        logger.error {
                            "Ad request could not be resolved: ${it.error}"
                        }

                        // A resolver failure is forwarded unchanged, without calling the SDK at
                        // all.
                        continuation.resume(error(it.error))
                    }
                }
            }
        }

    /**
     * Returned only when the calculator gives no price for a loaded or cached ad.
     */
    private fun ecpmEstimationError() = error(
        AdapterLoadError.RequestFailed(
            code = 100002,
            message = "Could not estimate ecpm for ad.",
        )
    )

    /**
     * Does nothing when no cache was supplied.
     */
    private fun cacheAd(rewardedAd: RewardedAd) {
        cache?.save(bidSlot.bidID, rewardedAd)
    }
}
