package com.drabenex.xmediator.mediation.helium

import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.chartboost.heliumsdk.ad.HeliumBannerAd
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
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val HELIUM = "com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork"

/** Each placement bids with one Helium placement; the stand-in's auction prices it by the number it ends with. */
private fun slot(placement: String, heliumPlacement: String, adType: String) =
    """"$placement": [{"bid_id": "$heliumPlacement", "ad_type": "$adType"}]"""

/**
 * The placement has only the Helium bidder, so a bid that fails leaves the waterfall empty.
 */
private fun bidder(placement: String) = """"$placement": {"bidders": [{"id": "h-$placement", "name": "helium", "classname": "$HELIUM"}]}"""

@RunWith(RobolectricTestRunner::class)
class HeliumTest {

    @Test
    fun heliumBidsArePricedByTheLoadedAdAndShownInEachFormatAndANoFillEndsTheWaterfall() {
        // "interstitial-tracked" lists a partner with id "chartboost" and name "cb-track", and its
        // bidder is named "cb-track" while using the Helium class.
        val (backend, activity, networks) = TestHost.startNetworks(
            """{"partners": [{"name": "helium", "classname": "$HELIUM", "params": {"app_id": "h-app", "app_signature": "h-signature"},
                  "mode": "client_bidding", "slots": {
                  ${slot("banner-h", "helium-banner-1.5", "banner")}, ${slot("interstitial-h", "helium-interstitial-2.75", "interstitial")},
                  ${slot("rewarded-h", "helium-rewarded-4.25", "rewarded")}, ${slot("interstitial-nofill", "nofill-helium", "interstitial")},
                  "interstitial-tracked": [{"bid_id": "helium-interstitial-3.5", "ad_type": "interstitial", "partners": [{"id": "chartboost", "name": "cb-track"}]}]}}],
                "placements": {${bidder("banner-h")}, ${bidder("interstitial-h")}, ${bidder("rewarded-h")}, ${bidder("interstitial-nofill")},
                  "interstitial-tracked": {"bidders": [{"id": "h-tracked", "name": "cb-track", "classname": "$HELIUM"}]}}}"""
        )
        assertEquals(listOf(NetworkInitResult.Success("helium")), networks)
        val playMillis = ChartboostMediationFullscreenAd.DISPLAY_MILLIS
        // Clicks the fullscreen ad on screen; the !! fails the test if none is showing.
        val click = { ChartboostMediationFullscreenAd.getShowing()!!.click() }

        // Interstitial: the bid is the loaded ad's price, and that ad is the one shown at that eCPM
        val interstitial = showFullscreen(activity, "interstitial-h", playMillis = playMillis, click = click) {
            backend.assertBid("interstitial-h", 2.75f)
        }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertImpression(2.75f, "helium", interstitial.impression)

        // Rewarded: the reward comes before the ad closes
        val rewarded = showFullscreen(activity, "rewarded-h", rewarded = true, playMillis = playMillis, click = click) {
            backend.assertBid("rewarded-h", 4.25f)
        }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "earnedReward", "dismissed"), rewarded.events)
        assertImpression(4.25f, "helium", rewarded.impression)

        // Banner: the bidder's loaded HeliumBannerAd becomes the banner's view, records its impression on screen and is clicked
        val banner = showBanner<HeliumBannerAd>(activity, "banner-h") { backend.assertBid("banner-h", 1.5f) }
        // A banner reports only loaded, impression and clicked.
        assertEquals(listOf("loaded", "impression", "clicked"), banner.events)

        // Helium's CM_LOAD_FAILURE_NO_FILL: the bid is sent as failed, the waterfall is empty and the load ends in onFailedToLoad
        val failed = loadFullscreen(activity, "interstitial-nofill")
        assertEquals(listOf("failedToLoad"), failed.events)
        assertEquals(LoadError.NoFill, failed.loadError)
        // The failed bid still reaches the backend, marked "load_failed".
        assertEquals("load_failed", backend.onlyPrebidOf("interstitial-nofill", "helium").get("error").asString)

        // The backend was told of each impression at the bid's eCPM, the three clicks and the reward
        backend.awaitNotified(impressions = 3, clicks = 3, rewards = 1)
        assertEquals(
            mapOf("interstitial-h" to ("helium" to 2.75f), "rewarded-h" to ("helium" to 4.25f), "banner-h" to ("helium" to 1.5f)),
            backend.impressionWinners(),
        )

        // A slot that lists Chartboost Mediation's partners: the bid goes to the backend under the winner's tracked name,
        // and the instance the backend makes of it loads and shows the bid's ad
        val tracked = showFullscreen(activity, "interstitial-tracked", playMillis = playMillis) {
            // The bid is found under "cb-track", not "helium", so it is filed under the tracked
            // name.
            assertEquals(3.5f, backend.onlyPrebidOf("interstitial-tracked", "cb-track").get("ecpm").asFloat)
        }
        // No click is passed, so no clicked event comes.
        assertEquals(listOf("loaded", "showed", "impression", "dismissed"), tracked.events)
        // The impression is also reported under "cb-track", at the bid's 3.5.
        assertImpression(3.5f, "cb-track", tracked.impression)
    }

    // The waterfall request carries the loaded ad's price as the bid's eCPM, and its winning partner
    private fun BackendStandIn.assertBid(placement: String, price: Float) {
        val prebid = onlyPrebidOf(placement, "helium")
        // The float comparison has no delta. It holds because 2.75, 4.25 and 1.5 are exact in
        // binary.
        assertEquals(price, prebid.get("ecpm").asFloat)
        // Every default slot's bid names "chartboost" as its winner.
        assertEquals("chartboost", prebid.getAsJsonObject("params").get("winner_partner_id").asString)
    }
}
