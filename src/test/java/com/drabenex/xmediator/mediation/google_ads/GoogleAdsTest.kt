package com.drabenex.xmediator.mediation.google_ads

import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.testing.TestHost
import com.drabenex.xmediator.testing.assertImpression
import com.drabenex.xmediator.testing.awaitNotified
import com.drabenex.xmediator.testing.loadFullscreen
import com.drabenex.xmediator.testing.onlyPrebidOf
import com.drabenex.xmediator.testing.showBanner
import com.drabenex.xmediator.testing.showFullscreen
import com.drabenex.xmediator.testing.startNetworks
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val GOOGLE = "com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdsClientBiddingNetwork"
private const val AD_MANAGER = "com.drabenex.xmediator.mediation.google_ads.dfp.XMediatorGoogleAdManagerMediationNetwork"

/** Each placement bids with one Google slot; the stand-in prices an ad unit by its last digits (cents of eCPM). */
private fun slot(placement: String, adUnit: String, adType: String) =
    """"$placement": [{"bid_id": "$adUnit", "ad_type": "$adType"}]"""

private fun bidder(placement: String) =
    """"$placement": {"bidders": [{"id": "g-$placement", "name": "google", "classname": "$GOOGLE"}]}"""

/** An Ad Manager waterfall: each instance's eCPM is the waterfall's, not the stand-in's price of its ad unit. */
private fun adManager(placement: String, vararg adUnits: Pair<String, Float>) =
    """"$placement": {"instances": [${adUnits.joinToString { (adUnit, ecpm) ->
        """{"id": "gam-$adUnit", "name": "google_ad_manager", "classname": "$AD_MANAGER", "params": {"adunit_id": "$adUnit"}, "ecpm": $ecpm}"""
    }}]}"""

@RunWith(RobolectricTestRunner::class)
class GoogleAdsTest {

    @Test
    fun googleBidsAndAdManagerInstancesAreLoadedAndShownAndAFailedBidEndsTheWaterfall() {
        // Ad Manager runs in mediation mode with no slots, so it fills only from its waterfall
        // instances. In "rewarded-gam" the no-fill unit (6.0) is tried before the 5.2 one.
        val (backend, activity, networks) = TestHost.startNetworks(
            """{"partners": [{"name": "google", "classname": "$GOOGLE", "params": {}, "mode": "client_bidding", "slots": {
                  ${slot("banner-g", "xm/banner-150", "banner")}, ${slot("interstitial-g", "xm/interstitial-275", "interstitial")},
                  ${slot("rewarded-g", "xm/rewarded-425", "rewarded")}, ${slot("interstitial-nofill", "nofill-bid-7", "interstitial")}}},
                  {"name": "google_ad_manager", "classname": "$AD_MANAGER", "params": {}, "mode": "mediation"}],
                "placements": {${bidder("banner-g")}, ${bidder("interstitial-g")}, ${bidder("rewarded-g")}, ${bidder("interstitial-nofill")},
                  ${adManager("banner-gam", "/6499/example/banner" to 3.1f)},
                  ${adManager("rewarded-gam", "nofill-gam-rew" to 6.0f, "/6499/example/rewarded" to 5.2f)}}}"""
        )
        // Compared as sets because the two networks may finish starting in either order.
        assertEquals(setOf(NetworkInitResult.Success("google"), NetworkInitResult.Success("google_ad_manager")), networks.toSet())

        // Interstitial: the bid's ad is shown by the bidder adapter at the eCPM EcpmCalculator read (275 cents)
        val interstitial = showFullscreen(activity, "interstitial-g", playMillis = 1_000, click = { assertTrue(MobileAds.clickShowingAd()) })
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertImpression(2.75f, "google", interstitial.impression)

        // Rewarded: the reward comes when the ad has played to its end, before it closes. Ad Manager's first instance
        // gets Google's no fill, so its waterfall goes on to the next one
        for ((placement, ecpm, network) in listOf(Triple("rewarded-g", 4.25f, "google"), Triple("rewarded-gam", 5.2f, "google_ad_manager"))) {
            val rewarded = showFullscreen(activity, placement, rewarded = true, playMillis = 1_000)
            assertEquals(listOf("loaded", "showed", "impression", "earnedReward", "dismissed"), rewarded.events)
            assertImpression(ecpm, network, rewarded.impression)
        }

        // Banner: the ad view goes into the banner's view, records its impression on screen and is clicked
        val banner = showBanner<AdView>(activity, "banner-g")
        assertEquals(listOf("loaded", "impression", "clicked"), banner.events)
        assertImpression(1.5f, "google", banner.impression)
        val adManagerBanner = showBanner<AdManagerAdView>(activity, "banner-gam")
        assertEquals(listOf("loaded", "impression", "clicked"), adManagerBanner.events)
        // 3.1 is the eCPM from the waterfall config.
        assertImpression(3.1f, "google_ad_manager", adManagerBanner.impression)

        // Google's no fill: the bid is sent as failed and the waterfall is empty
        val failed = loadFullscreen(activity, "interstitial-nofill")
        assertEquals(listOf("failedToLoad"), failed.events)
        assertEquals(LoadError.NoFill, failed.loadError)
        // The failed bid still reaches the backend, marked "load_failed".
        assertEquals("load_failed", backend.onlyPrebidOf("interstitial-nofill", "google").get("error").asString)

        // The backend is told of the five impressions, the three clicks and the two rewards
        backend.awaitNotified(impressions = 5, clicks = 3, rewards = 2)
    }
}
