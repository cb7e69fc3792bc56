package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.testing.Recorder
import com.drabenex.xmediator.testing.TestHost
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdView
import java.util.concurrent.CopyOnWriteArrayList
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

/** An Ad Manager waterfall instance: its eCPM is the waterfall's, not the stand-in's price of the ad unit. */
private fun adManager(placement: String, adUnit: String, ecpm: Float) =
    """"$placement": {"instances": [{"id": "gam-$placement", "name": "google_ad_manager", "classname": "$AD_MANAGER",
       "params": {"adunit_id": "$adUnit"}, "ecpm": $ecpm}]}"""

@RunWith(RobolectricTestRunner::class)
class GoogleAdsTest {

    @Test
    fun googleBidsAndAdManagerInstancesAreLoadedAndShownAndAFailedBidEndsTheWaterfall() {
        val backend = TestHost.startBackend(
            """{"partners": [{"name": "google", "classname": "$GOOGLE", "params": {}, "mode": "client_bidding", "slots": {
                  ${slot("banner-g", "xm/banner-150", "banner")}, ${slot("interstitial-g", "xm/interstitial-275", "interstitial")},
                  ${slot("rewarded-g", "xm/rewarded-425", "rewarded")}, ${slot("interstitial-empty", "", "interstitial")}}},
                  {"name": "google_ad_manager", "classname": "$AD_MANAGER", "params": {}, "mode": "mediation"}],
                "placements": {${bidder("banner-g")}, ${bidder("interstitial-g")}, ${bidder("rewarded-g")}, ${bidder("interstitial-empty")},
                  ${adManager("banner-gam", "/6499/example/banner", 3.1f)}, ${adManager("rewarded-gam", "/6499/example/rewarded", 5.2f)}}}"""
        )
        val activity = TestHost.activity()
        val started = mutableListOf<MediationResult>()
        XMediatorSdk.initialize(activity, "org-app", InitSettings(verbose = true), {}, { started += it })
        TestHost.awaitUntil { started.isNotEmpty() }
        assertEquals(
            setOf(NetworkInitResult.Success("google"), NetworkInitResult.Success("google_ad_manager")),
            started.single().networks.toSet()
        )

        // Interstitial: the bid's ad is shown by the bidder adapter at the eCPM EcpmCalculator read (275 cents)
        val interstitial = Recorder()
        val itt = Interstitial.create(activity, "interstitial-g").apply { setListener(interstitial) }
        itt.load()
        TestHost.awaitUntil { "loaded" in interstitial.events }
        itt.show(activity)
        TestHost.awaitUntil { "impression" in interstitial.events }
        assertTrue(MobileAds.clickShowingAd())
        TestHost.advanceBy(1_000)
        TestHost.awaitUntil { "dismissed" in interstitial.events }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertImpression(2.75f, "google", interstitial.impression!!)

        // Rewarded: the reward comes when the ad has played to its end, before it closes
        assertImpression(4.25f, "google", showRewarded(activity, "rewarded-g"))
        assertImpression(5.2f, "google_ad_manager", showRewarded(activity, "rewarded-gam"))

        // Banner: the ad view goes into the banner's view, records its impression on screen and is clicked
        assertImpression(1.5f, "google", showBanner(activity, "banner-g") { it is AdView })
        assertImpression(3.1f, "google_ad_manager", showBanner(activity, "banner-gam") { it is AdManagerAdView })

        // An empty ad unit fails to load with the SDK's error: the bid is sent as failed and the waterfall is empty
        val failed = Recorder()
        Interstitial.create(activity, "interstitial-empty").apply { setListener(failed) }.load()
        TestHost.awaitUntil { "failedToLoad" in failed.events }
        assertEquals(listOf("failedToLoad"), failed.events)
        assertEquals(LoadError.NoFill, failed.loadError)
        val prebid = backend.received("xmediator/waterfall")
            .single { it.get("placement_id").asString == "interstitial-empty" }
            .getAsJsonArray("prebids").single().asJsonObject
        assertEquals("google", prebid.get("id").asString)
        assertEquals("load_failed", prebid.get("error").asString)

        // The backend is told of the five impressions, the three clicks and the two rewards
        TestHost.awaitUntil {
            backend.received("xmediator/waterfall/impression").size == 5 &&
                backend.received("xmediator/waterfall/click").size == 3 &&
                backend.received("xmediator/waterfall/earned-reward").size == 2
        }
    }

    private fun showRewarded(activity: Activity, placement: String): ImpressionData {
        val rewarded = Recorder()
        val rew = Rewarded.create(activity, placement).apply { setListener(rewarded) }
        rew.load()
        TestHost.awaitUntil { "loaded" in rewarded.events }
        rew.show(activity)
        TestHost.awaitUntil { "impression" in rewarded.events }
        TestHost.advanceBy(1_000)
        TestHost.awaitUntil { "dismissed" in rewarded.events }
        assertEquals(listOf("loaded", "showed", "impression", "earnedReward", "dismissed"), rewarded.events)
        return rewarded.impression!!
    }

    private fun showBanner(activity: Activity, placement: String, isNetworkView: (BaseAdView) -> Boolean): ImpressionData {
        val events = CopyOnWriteArrayList<String>()
        var impression: ImpressionData? = null
        val banner = Banner.create(activity, placement, Banner.Size.Phone)
        banner.listener = object : Banner.Listener {
            override fun onLoaded(loadResult: LoadResult) { events += "loaded" }
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { events += "failedToLoad" }
            override fun onImpression(impressionData: ImpressionData) { impression = impressionData; events += "impression" }
            override fun onClicked() { events += "clicked" }
        }
        activity.setContentView(banner.view)
        banner.load()
        TestHost.awaitUntil { "loaded" in events }
        TestHost.advanceBy(100)
        TestHost.awaitUntil { "impression" in events }
        val adView = (banner.view as ViewGroup).getChildAt(0) as BaseAdView
        assertTrue(isNetworkView(adView))
        adView.performClick()
        TestHost.awaitUntil { "clicked" in events }
        assertEquals(listOf("loaded", "impression", "clicked"), events)
        return impression!!
    }

    private fun assertImpression(ecpm: Float, networkName: String, impression: ImpressionData) {
        assertEquals(ecpm, impression.ecpm)
        assertEquals(networkName, impression.networkName)
    }
}
