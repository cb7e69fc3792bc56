package com.drabenex.xmediator.mediation.helium

import android.view.ViewGroup
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.chartboost.heliumsdk.ad.HeliumBannerAd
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val HELIUM = "com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork"

/** Each placement bids with one Helium placement; the stand-in's auction prices it by the number it ends with. */
private fun slot(placement: String, heliumPlacement: String, adType: String) =
    """"$placement": [{"bid_id": "$heliumPlacement", "ad_type": "$adType"}]"""

private fun bidder(placement: String) = """"$placement": {"bidders": [{"id": "h-$placement", "name": "helium", "classname": "$HELIUM"}]}"""

@RunWith(RobolectricTestRunner::class)
class HeliumTest {

    @Test
    fun heliumBidsArePricedByTheLoadedAdAndShownInEachFormatAndANoFillEndsTheWaterfall() {
        val backend = TestHost.startBackend(
            """{"partners": [{"name": "helium", "classname": "$HELIUM", "params": {"app_id": "h-app", "app_signature": "h-signature"},
                  "mode": "client_bidding", "slots": {
                  ${slot("banner-h", "helium-banner-1.5", "banner")}, ${slot("interstitial-h", "helium-interstitial-2.75", "interstitial")},
                  ${slot("rewarded-h", "helium-rewarded-4.25", "rewarded")}, ${slot("interstitial-nofill", "nofill-helium", "interstitial")}}}],
                "placements": {${bidder("banner-h")}, ${bidder("interstitial-h")}, ${bidder("rewarded-h")}, ${bidder("interstitial-nofill")}}}"""
        )
        val activity = TestHost.activity()
        var started: MediationResult? = null
        XMediatorSdk.initialize(activity, "org-app", InitSettings(verbose = true), {}, { started = it })
        TestHost.awaitUntil { started != null }
        assertEquals(listOf(NetworkInitResult.Success("helium")), started!!.networks)

        // Interstitial: the bid is the loaded ad's price, and that ad is the one shown at that eCPM
        val interstitial = Recorder()
        val itt = Interstitial.create(activity, "interstitial-h").apply { setListener(interstitial) }
        itt.load()
        TestHost.awaitUntil { "loaded" in interstitial.events }
        backend.assertBid("interstitial-h", 2.75f)
        itt.show(activity)
        TestHost.awaitUntil { "impression" in interstitial.events }
        ChartboostMediationFullscreenAd.getShowing()!!.click()
        TestHost.advanceBy(ChartboostMediationFullscreenAd.DISPLAY_MILLIS)
        TestHost.awaitUntil { "dismissed" in interstitial.events }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertEquals(2.75f, interstitial.impression!!.ecpm)
        assertEquals("helium", interstitial.impression!!.networkName)

        // Rewarded: the reward comes before the ad closes
        val rewarded = Recorder()
        val rew = Rewarded.create(activity, "rewarded-h").apply { setListener(rewarded) }
        rew.load()
        TestHost.awaitUntil { "loaded" in rewarded.events }
        backend.assertBid("rewarded-h", 4.25f)
        rew.show(activity)
        TestHost.awaitUntil { "impression" in rewarded.events }
        ChartboostMediationFullscreenAd.getShowing()!!.click()
        TestHost.advanceBy(ChartboostMediationFullscreenAd.DISPLAY_MILLIS)
        TestHost.awaitUntil { "dismissed" in rewarded.events }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "earnedReward", "dismissed"), rewarded.events)
        assertEquals(4.25f, rewarded.impression!!.ecpm)
        assertEquals("helium", rewarded.impression!!.networkName)

        // Banner: the bidder's loaded HeliumBannerAd becomes the banner's view, records its impression on screen and is clicked
        val bannerEvents = BannerRecorder()
        val banner = Banner.create(activity, "banner-h", Banner.Size.Phone).apply { listener = bannerEvents }
        activity.setContentView(banner.view)
        banner.load()
        TestHost.awaitUntil { "loaded" in bannerEvents.events }
        backend.assertBid("banner-h", 1.5f)
        TestHost.advanceBy(100)
        TestHost.awaitUntil { "impression" in bannerEvents.events }
        ((banner.view as ViewGroup).getChildAt(0) as HeliumBannerAd).performClick()
        TestHost.awaitUntil { "clicked" in bannerEvents.events }
        assertEquals(listOf("loaded", "impression", "clicked"), bannerEvents.events)

        // Helium's CM_LOAD_FAILURE_NO_FILL: the bid is sent as failed, the waterfall is empty and the load ends in onFailedToLoad
        val failed = Recorder()
        Interstitial.create(activity, "interstitial-nofill").apply { setListener(failed) }.load()
        TestHost.awaitUntil { "failedToLoad" in failed.events }
        assertEquals(listOf("failedToLoad"), failed.events)
        assertEquals(LoadError.NoFill, failed.loadError)
        assertEquals("load_failed", backend.prebidOf("interstitial-nofill").get("error").asString)

        // The backend was told of each impression at the bid's eCPM, the three clicks and the reward
        TestHost.awaitUntil {
            backend.received("xmediator/waterfall/impression").size == 3 && backend.received("xmediator/waterfall/click").size == 3 &&
                backend.received("xmediator/waterfall/earned-reward").size == 1
        }
        val impressions = backend.received("xmediator/waterfall/impression").associate { body ->
            val winner = body.getAsJsonArray("waterfall_result").map { it.asJsonObject }.single { it.get("result").asString == "success" }
            body.get("placement_id").asString to (winner.get("name").asString to winner.get("ecpm").asFloat)
        }
        assertEquals(
            mapOf("interstitial-h" to ("helium" to 2.75f), "rewarded-h" to ("helium" to 4.25f), "banner-h" to ("helium" to 1.5f)),
            impressions,
        )
    }

    private fun BackendStandIn.prebidOf(placement: String): JsonObject =
        received("xmediator/waterfall").single { it.get("placement_id").asString == placement }
            .getAsJsonArray("prebids").single().asJsonObject.also { assertEquals("helium", it.get("id").asString) }

    // The waterfall request carries the loaded ad's price as the bid's eCPM, and its winning partner
    private fun BackendStandIn.assertBid(placement: String, price: Float) {
        val prebid = prebidOf(placement)
        assertEquals(price, prebid.get("ecpm").asFloat)
        assertEquals("chartboost", prebid.getAsJsonObject("params").get("winner_partner_id").asString)
    }
}
