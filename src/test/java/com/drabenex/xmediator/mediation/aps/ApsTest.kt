package com.drabenex.xmediator.mediation.aps

import android.view.ViewGroup
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdView
import com.drabenex.xmediator.backend.BackendStandIn
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.BannerRecorder
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.testing.Recorder
import com.drabenex.xmediator.testing.TestHost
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

private fun bidder(placement: String) = """"$placement": {"bidders": [{"id": "aps-$placement", "name": "aps", "classname": "$APS"}]}"""

@RunWith(RobolectricTestRunner::class)
class ApsTest {

    @Test
    fun apsBidsCarryTheirKeywordsAndAdmToTheWaterfallAndTheWinningBidIsRenderedInEachFormat() {
        val backend = TestHost.startBackend(
            """{"partners": [{"name": "aps", "classname": "$APS", "params": {"app_id": "aps-app"}, "mode": "client_bidding", "slots": {
                  ${slot("banner-a", "aps-banner-1.5", "banner")}, ${slot("interstitial-a", "aps-interstitial-2.75", "interstitial")},
                  ${slot("rewarded-a", "aps-rewarded-4.25", "rewarded")}, ${slot("interstitial-nofill", "nofill-aps", "interstitial")}}}],
                "placements": {${bidder("banner-a")}, ${bidder("interstitial-a")}, ${bidder("rewarded-a")}, ${bidder("interstitial-nofill")}}}"""
        )
        val activity = TestHost.activity()
        var started: MediationResult? = null
        XMediatorSdk.initialize(activity, "org-app", InitSettings(verbose = true), {}, { started = it })
        TestHost.awaitUntil { started != null }
        assertEquals(listOf(NetworkInitResult.Success("aps")), started!!.networks)

        // Interstitial: a display bid (MRAID ADM); the DTBAdInterstitial renders the won bid, priced from its price point
        val interstitial = Recorder()
        val itt = Interstitial.create(activity, "interstitial-a").apply { setListener(interstitial) }
        itt.load()
        TestHost.awaitUntil { "loaded" in interstitial.events }
        assertDisplayBid(backend.bidOf("interstitial-a"), "320x480p275")
        itt.show(activity)
        TestHost.awaitUntil { "impression" in interstitial.events }
        DTBAdInterstitial.getShowing()!!.click()
        TestHost.advanceBy(DTBAdInterstitial.DISPLAY_MILLIS)
        TestHost.awaitUntil { "dismissed" in interstitial.events }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertEquals(2.75f, interstitial.impression!!.ecpm)
        assertEquals("aps", interstitial.impression!!.networkName)

        // Rewarded: a video bid (VAST ADM url); the video plays to its end, which earns the reward before it closes
        val rewarded = Recorder()
        val rew = Rewarded.create(activity, "rewarded-a").apply { setListener(rewarded) }
        rew.load()
        TestHost.awaitUntil { "loaded" in rewarded.events }
        val video = backend.bidOf("rewarded-a")
        assertEquals("320x480p425", video.get("hashed_ecpm").asString)
        val vid = video.getAsJsonObject("custom_targeting").get("amzn_vid").asString
        assertEquals("amzn_vid:$vid,amzn_h:aax-us-east.amazon-adsystem.com,amznslots_vid:320x480p425", video.get("keywords").asString)
        val vastUrl = video.getAsJsonObject("custom_targeting").get("bid_adm_url").asString
        assertTrue(vastUrl, vastUrl.startsWith("https://aax.amazon-adsystem.com/e/msdk/vast?b=$vid&rnd=") && vastUrl.endsWith("&ps=320x480p425"))
        rew.show(activity)
        TestHost.awaitUntil { "impression" in rewarded.events }
        TestHost.advanceBy(DTBAdInterstitial.DISPLAY_MILLIS)
        TestHost.awaitUntil { "dismissed" in rewarded.events }
        assertEquals(listOf("loaded", "showed", "impression", "earnedReward", "dismissed"), rewarded.events)
        assertEquals(4.25f, rewarded.impression!!.ecpm)
        assertEquals("aps", rewarded.impression!!.networkName)

        // Banner: the won bid renders in a DTBAdView inside the banner's view, fires its impression on screen and is clicked
        val bannerEvents = BannerRecorder()
        val banner = Banner.create(activity, "banner-a", Banner.Size.Phone).apply { listener = bannerEvents }
        activity.setContentView(banner.view)
        banner.load()
        TestHost.awaitUntil { "loaded" in bannerEvents.events }
        assertDisplayBid(backend.bidOf("banner-a"), "320x50p150")
        TestHost.advanceBy(100)
        TestHost.awaitUntil { "impression" in bannerEvents.events }
        ((banner.view as ViewGroup).getChildAt(0) as DTBAdView).performClick()
        TestHost.awaitUntil { "clicked" in bannerEvents.events }
        assertEquals(listOf("loaded", "impression", "clicked"), bannerEvents.events)

        // APS's NO_FILL: the bid is sent as failed, the waterfall has no instance and the load ends in onFailedToLoad
        val failed = Recorder()
        Interstitial.create(activity, "interstitial-nofill").apply { setListener(failed) }.load()
        TestHost.awaitUntil { "failedToLoad" in failed.events }
        assertEquals(listOf("failedToLoad"), failed.events)
        assertEquals(LoadError.NoFill, failed.loadError)
        val prebid = backend.prebidOf("interstitial-nofill")
        assertEquals("load_failed", prebid.get("error").asString)

        // The backend was told of each impression at the eCPM of the bid's price point, the two clicks and the reward
        TestHost.awaitUntil {
            backend.received("xmediator/waterfall/impression").size == 3 && backend.received("xmediator/waterfall/click").size == 2 &&
                backend.received("xmediator/waterfall/earned-reward").size == 1
        }
        val impressions = backend.received("xmediator/waterfall/impression").associate { body ->
            val winner = body.getAsJsonArray("waterfall_result").map { it.asJsonObject }.single { it.get("result").asString == "success" }
            body.get("placement_id").asString to (winner.get("name").asString to winner.get("ecpm").asFloat)
        }
        assertEquals(
            mapOf("interstitial-a" to ("aps" to 2.75f), "rewarded-a" to ("aps" to 4.25f), "banner-a" to ("aps" to 1.5f)),
            impressions,
        )
    }

    private fun BackendStandIn.prebidOf(placement: String): JsonObject =
        received("xmediator/waterfall").single { it.get("placement_id").asString == placement }
            .getAsJsonArray("prebids").single().asJsonObject.also { assertEquals("aps", it.get("id").asString) }

    /** The params the bid sent to the backend: its price point, keywords and custom targeting with the ADM. */
    private fun BackendStandIn.bidOf(placement: String): JsonObject = prebidOf(placement).getAsJsonObject("params")

    // A display bid's keywords and MRAID ADM name the same bid (amzn_b) and price point (amznslots)
    private fun assertDisplayBid(params: JsonObject, pricePoint: String) {
        assertEquals(pricePoint, params.get("hashed_ecpm").asString)
        val bidId = params.getAsJsonObject("custom_targeting").get("amzn_b").asString
        assertEquals("amzn_b:$bidId,amzn_h:aax-us-east.amazon-adsystem.com,amznslots:$pricePoint", params.get("keywords").asString)
        val adm = params.getAsJsonObject("custom_targeting").get("bid_adm").asString
        assertTrue(adm, adm.contains("amzn.dtb.loadAd(\n            \"$pricePoint\",\n            \"$bidId\",\n            \"aax-us-east.amazon-adsystem.com\""))
    }
}
