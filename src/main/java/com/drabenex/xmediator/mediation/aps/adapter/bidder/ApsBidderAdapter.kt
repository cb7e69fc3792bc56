/*
 * Shared logic for the APS bidder adapters, which turns one DTB bid request into a suspend result.
 * Subclasses choose the DTB ad size for their format and derive keywords and custom targeting from
 * a response. getBids applies consent to the size, sends a DTBAdRequest and waits on the
 * SafeContinuation given by wrapCallback. That continuation is resumed by the missing-size branch,
 * onFailure or onSuccess. A success keeps the live DTBAdResponse in params for the showing
 * adapters and sends keywords, targeting and the price point as server data.
 */
package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.SDKUtilities
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.aps.aps
import com.drabenex.xmediator.mediation.aps.utils.toAdm
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.coroutineContext

internal abstract class ApsBidderAdapter(
    protected val bid: BidSlot,
    private val consent: ConsentConfiguration
) : BidderAdapter {

    /**
     * Null means the format has no DTB size, and getBids then fails with UnsupportedType without
     * sending any request.
     */
    abstract fun getDtbAdSizeByFormat(): DTBAdSize?

    abstract fun customTargeting(dtbAdResponse: DTBAdResponse): Map<String, String>

    /**
     * The string goes to the backend under "keywords" in the bid's server data.
     */
    abstract fun getKeywords(dtbAdResponse: DTBAdResponse): String

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        wrapCallback(coroutineContext) {
            // The safe call means consent is only applied when a size exists, and it is applied
            // before the size is attached to the request.
            val adSize = getDtbAdSizeByFormat().also { it?.setConsentConfiguration(consent) }
            it.apply {
                if (adSize == null) {
                    resume(error(AdapterLoadError.UnsupportedType))
                } else {
                    val dtb = DTBAdRequest()
                    dtb.setSizes(adSize)
                    // The slot's bid type is captured in the callback, so the response is tagged
                    // with the same type that was requested.
                    dtb.loadAd(dtbAdCallback(this, bid.bidType))
                }
            }
        }

    private fun dtbAdCallback(
        safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>,
        type: BidType?
    ): DTBAdCallback =
        object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                XMediatorLogger.warning(Category.aps, message = { "onFailure:: $adError" })
                // The numeric code is the position of the SDK's error code in its enum, together
                // with the SDK's message.
                safeContinuation.resume(
                    error(
                        AdapterLoadError.RequestFailed(
                            adError.code.ordinal, message = adError.message
                        )
                    )
                )
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                // A null price does not fail the bid. It is only logged, and hashed_ecpm is left
                // out of the server data.
                val price = SDKUtilities.getPricePoint(dtbAdResponse)

                if (price == null) {
                    XMediatorLogger.warning(
                        Category.aps, message = {
                            "Prebid returned a null price and the configuration did not specify a default $dtbAdResponse"
                        })
                }

                val keywords = getKeywords(dtbAdResponse)
                val customTargeting = customTargeting(dtbAdResponse)
                // In the targeting map, entries from toAdm are added after the subclass targeting,
                // so where a key appears in both, the toAdm value wins.
                safeContinuation.resume(
                    success(
                        BidderAdapterResponse(
                            null,
                            params = mapOf(
                                "dtb_ad_response" to dtbAdResponse,
                            ),
                            // The keywords and the ADM go to the backend with the bid; the live response stays here
                            serverData = mapOf(
                                "keywords" to keywords,
                                "custom_targeting" to (customTargeting + customTargeting.toAdm())
                            ) + (if (price != null) mapOf("hashed_ecpm" to price) else mapOf()),
                            bidType = type
                        )
                    )
                )
            }
        }

    /**
     * A null doNotSell leaves the size's pub settings untouched, so no privacy object is sent.
     */
    private fun DTBAdSize.setConsentConfiguration(consentConfiguration: ConsentConfiguration) {
        consentConfiguration.doNotSell?.let {
            setPubSettings(createPrivacyObject(it))
        }
    }

    /**
     * doNotSell true sets us_privacy to "1-Y-" and false sets "1-N-". If put throws, the error is
     * logged and the object is returned without that key.
     */
    private fun createPrivacyObject(doNotSell: Boolean): JSONObject {
        val tempObject = JSONObject()
        try {
            tempObject.put("us_privacy", if (doNotSell) "1-Y-" else "1-N-")
        } catch (e: JSONException) {
            XMediatorLogger.error(Category.aps, message = { "createPrivacyObject: $e" })
        }
        return tempObject
    }
}
