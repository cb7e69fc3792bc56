package com.drabenex.xmediator.mediation.aps

import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdView
import com.drabenex.xmediator.backend.BackendStandIn
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.testing.TestHost
import com.drabenex.xmediator.testing.assertImpression
import com.drabenex.xmediator.testing.awaitNotified
import com.drabenex.xmediator.testing.impressionWinners
import com.drabenex.xmediator.testing.loadFullscreen
import com.drabenex.xmediator.testing.onlyPrebidOf
import com.drabenex.xmediator.testing.showBanner
import com.drabenex.xmediator.testing.showFullscreen
import com.drabenex.xmediator.testing.startNetworks
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val APS = "com.drabenex.xmediator.mediation.aps.XMediatorApsMediationNetwork"

/** Each placement bids with one APS slot; the stand-in prices a slot by the number it ends with. */
private fun slot(placement: String, slotUuid: String, adType: String) =
    """"$placement": [{"bid_id": "$slotUuid", "ad_type": "$adType"}]"""

/**
 * The placement has only the APS bidder and no instances, so a bid that fails leaves the waterfall
 * empty.
 */
private fun bidder(placement: String) = """"$placement": {"bidders": [{"id": "aps-$placement", "name": "aps", "classname": "$APS"}]}"""

@RunWith(RobolectricTestRunner::class)
class ApsTest {

    @Test
    fun apsBidsCarryTheirKeywordsAndAdmToTheWaterfallAndTheWinningBidIsRenderedInEachFormat() {
        // client_bidding with slots keyed by placement name makes each placement send one APS bid
        // before its waterfall request.
        val (backend, activity, networks) = TestHost.startNetworks(
            """{"partners": [{"name": "aps", "classname": "$APS", "params": {"app_id": "aps-app"}, "mode": "client_bidding", "slots": {
                  ${slot("banner-a", "aps-banner-1.5", "banner")}, ${slot("interstitial-a", "aps-interstitial-2.75", "interstitial")},
                  ${slot("rewarded-a", "aps-rewarded-4.25", "rewarded")}, ${slot("interstitial-nofill", "nofill-aps", "interstitial")}}}],
                "placements": {${bidder("banner-a")}, ${bidder("interstitial-a")}, ${bidder("rewarded-a")}, ${bidder("interstitial-nofill")}}}"""
        )
        assertEquals(listOf(NetworkInitResult.Success("aps")), networks)

        // Interstitial: a display bid (MRAID ADM); the DTBAdInterstitial renders the won bid, priced from its price point
        val interstitial = showFullscreen(activity, "interstitial-a", playMillis = DTBAdInterstitial.DISPLAY_MILLIS, click = {
            DTBAdInterstitial.getShowing()!!.click()
        }) { assertDisplayBid(backend.bidOf("interstitial-a"), "320x480p275") }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertImpression(2.75f, "aps", interstitial.impression)

        // Rewarded: a video bid (VAST ADM url); the video plays to its end, which earns the reward before it closes
        val rewarded = showFullscreen(activity, "rewarded-a", rewarded = true, playMillis = DTBAdInterstitial.DISPLAY_MILLIS) {
            val video = backend.bidOf("rewarded-a")
            // A video bid uses the amzn_vid and amznslots_vid keys in place of amzn_b and
            // amznslots.
            assertEquals("320x480p425", video.get("hashed_ecpm").asString)
            val vid = video.getAsJsonObject("custom_targeting").get("amzn_vid").asString
            assertEquals("amzn_vid:$vid,amzn_h:aax-us-east.amazon-adsystem.com,amznslots_vid:320x480p425", video.get("keywords").asString)
            val vastUrl = video.getAsJsonObject("custom_targeting").get("bid_adm_url").asString
            // The URL is passed as the message so a failure prints it. It must carry the bid id
            // (b=) and the price point (ps=).
            assertTrue(vastUrl, vastUrl.startsWith("https://aax.amazon-adsystem.com/e/msdk/vast?b=$vid&rnd=") && vastUrl.endsWith("&ps=320x480p425"))
        }
        // No click is given, so no clicked event comes.
        assertEquals(listOf("loaded", "showed", "impression", "earnedReward", "dismissed"), rewarded.events)
        assertImpression(4.25f, "aps", rewarded.impression)

        // Banner: the won bid renders in a DTBAdView inside the banner's view, fires its impression on screen and is clicked
        val banner = showBanner<DTBAdView>(activity, "banner-a") { assertDisplayBid(backend.bidOf("banner-a"), "320x50p150") }
        assertEquals(listOf("loaded", "impression", "clicked"), banner.events)

        // APS's NO_FILL: the bid is sent as failed, the waterfall has no instance and the load ends in onFailedToLoad
        val failed = loadFullscreen(activity, "interstitial-nofill")
        assertEquals(listOf("failedToLoad"), failed.events)
        assertEquals(LoadError.NoFill, failed.loadError)
        // The failed bid still reaches the backend, marked "load_failed".
        assertEquals("load_failed", backend.onlyPrebidOf("interstitial-nofill", "aps").get("error").asString)

        // The backend was told of each impression at the eCPM of the bid's price point, the two clicks and the reward
        backend.awaitNotified(impressions = 3, clicks = 2, rewards = 1)
        assertEquals(
            mapOf("interstitial-a" to ("aps" to 2.75f), "rewarded-a" to ("aps" to 4.25f), "banner-a" to ("aps" to 1.5f)),
            backend.impressionWinners(),
        )
    }

    /** The params the bid sent to the backend: its price point, keywords and custom targeting with the ADM. */
    private fun BackendStandIn.bidOf(placement: String): JsonObject = onlyPrebidOf(placement, "aps").getAsJsonObject("params")

    // A display bid's keywords and MRAID ADM name the same bid (amzn_b) and price point (amznslots)
    private fun assertDisplayBid(params: JsonObject, pricePoint: String) {
        assertEquals(pricePoint, params.get("hashed_ecpm").asString)
        // The bid id is read from custom_targeting, so the keywords and the ADM are checked
        // against the same bid.
        val bidId = params.getAsJsonObject("custom_targeting").get("amzn_b").asString
        assertEquals("amzn_b:$bidId,amzn_h:aax-us-east.amazon-adsystem.com,amznslots:$pricePoint", params.get("keywords").asString)
        val adm = params.getAsJsonObject("custom_targeting").get("bid_adm").asString
        // The match includes the ADM's exact newlines and twelve-space indents, so any change to
        // that whitespace breaks it.
        assertTrue(adm, adm.contains("amzn.dtb.loadAd(\n            \"$pricePoint\",\n            \"$bidId\",\n            \"aax-us-east.amazon-adsystem.com\""))
    }
}
