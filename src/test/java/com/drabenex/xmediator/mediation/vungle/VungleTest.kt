package com.drabenex.xmediator.mediation.vungle

import android.view.ViewGroup
import com.drabenex.xmediator.backend.BackendStandIn
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.BannerRecorder
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.testing.Recorder
import com.drabenex.xmediator.testing.TestHost
import com.vungle.warren.Vungle
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val VUNGLE = "com.drabenex.xmediator.mediation.vungle.XMediatorVungleMediationNetwork"
private const val SERVER_BID = ", \"payload_param\": \"ad_markup\""

/** The server-bid token the waterfall request of [placementId] carried for [partner]. */
private fun BackendStandIn.serverBidToken(placementId: String, partner: String): String {
    val request = received("xmediator/waterfall").single { it.get("placement_id").asString == placementId }
    val prebid = request.getAsJsonArray("prebids").map { it.asJsonObject }.single { it.get("id").asString == partner }
    return prebid.getAsJsonObject("params").get("buyer_uid").asString
}

/** The id of the instance that filled the waterfall, its only instance. */
private fun LoadResult.filledBy() = (instances.single() as InstanceResult.Success).information.id

@RunWith(RobolectricTestRunner::class)
class VungleTest {

    // A waterfall instance, or with [extra] = SERVER_BID a server-bid one whose markup goes in params under "ad_markup"
    private fun instance(id: String, placementId: String, ecpm: Float, extra: String = "") =
        """{"id": "$id", "name": "vungle", "classname": "$VUNGLE", "params": {"placement_id": "$placementId"}, "ecpm": $ecpm$extra}"""

    @Test
    fun vungleStartsServesServerBidsInEachFormatAndGoesOnAfterANoFill() {
        val backend = TestHost.startBackend(
            """{"partners": [{"name": "vungle", "classname": "$VUNGLE", "params": {"app_id": "vungle-app"}}],
                "placements": {
                  "vu-banner": {"server_bidders": [${instance("vu-bid-1", "bidding-banner-1", 1.5f, SERVER_BID)}]},
                  "vu-interstitial": {"server_bidders": [${instance("vu-bid-2", "bidding-interstitial-2", 3.5f, SERVER_BID)}]},
                  "vu-rewarded": {"server_bidders": [${instance("vu-bid-3", "bidding-rewarded-3", 6.0f, SERVER_BID)}]},
                  "vu-nofill": {"instances": [${instance("vu-empty", "nofill-4", 5.0f)}, ${instance("vu-next", "REWARDED-5", 1.0f)}]}}}"""
        )
        val activity = TestHost.activity()
        val networks = mutableListOf<NetworkInitResult>()
        XMediatorSdk.initialize(activity, "org-app", InitSettings(verbose = true), {}, { networks += it.networks })
        TestHost.awaitUntil { networks.isNotEmpty() }
        assertEquals(listOf(NetworkInitResult.Success("vungle")), networks)

        // Banner from a server bid: the token goes to the backend, the markup it answers loads the ad (a bidding
        // placement of the stand-in loads only with a markup of a token it issued)
        val bannerEvents = BannerRecorder()
        val banner = Banner.create(activity, "vu-banner", Banner.Size.Phone)
        var bannerResult: LoadResult? = null
        var bannerImpression: ImpressionData? = null
        banner.listener = object : Banner.Listener by bannerEvents {
            override fun onLoaded(loadResult: LoadResult) = bannerEvents.onLoaded(loadResult).also { bannerResult = loadResult }
            override fun onImpression(impressionData: ImpressionData) =
                bannerEvents.onImpression(impressionData).also { bannerImpression = impressionData }
        }
        activity.setContentView(banner.view)
        banner.load()
        TestHost.awaitUntil { "loaded" in bannerEvents.events }
        assertFalse(backend.serverBidToken("vu-banner", "vungle").isBlank())
        assertEquals("vu-bid-1", bannerResult!!.filledBy())
        TestHost.advanceBy(100)
        TestHost.awaitUntil { "impression" in bannerEvents.events }
        val bannerView = (banner.view as ViewGroup).getChildAt(0)
        assertTrue(bannerView is VungleBanner)
        bannerView.performClick()
        TestHost.awaitUntil { "clicked" in bannerEvents.events }
        assertEquals(listOf("loaded", "impression", "clicked"), bannerEvents.events)
        assertEquals(1.5f, bannerImpression!!.ecpm)
        assertEquals("vungle", bannerImpression!!.networkName)

        // Interstitial and rewarded from server bids
        val interstitial = Recorder()
        val ad = Interstitial.create(activity, "vu-interstitial").apply { setListener(interstitial) }
        ad.load()
        TestHost.awaitUntil { "loaded" in interstitial.events }
        assertFalse(backend.serverBidToken("vu-interstitial", "vungle").isBlank())
        assertEquals("vu-bid-2", interstitial.loadResult!!.filledBy())
        ad.show(activity)
        TestHost.awaitUntil { "impression" in interstitial.events }
        assertTrue(Vungle.clickShowingAd())
        TestHost.advanceBy(Vungle.PLAY_MILLIS)
        TestHost.awaitUntil { "dismissed" in interstitial.events }
        // Vungle rewards every completed play; an interstitial has no reward listener
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertEquals(3.5f, interstitial.impression!!.ecpm)
        assertEquals("vungle", interstitial.impression!!.networkName)

        val rewarded = Recorder()
        val video = Rewarded.create(activity, "vu-rewarded").apply { setListener(rewarded) }
        video.load()
        TestHost.awaitUntil { "loaded" in rewarded.events }
        assertFalse(backend.serverBidToken("vu-rewarded", "vungle").isBlank())
        assertEquals("vu-bid-3", rewarded.loadResult!!.filledBy())
        video.show(activity)
        TestHost.awaitUntil { "impression" in rewarded.events }
        assertTrue(Vungle.clickShowingAd())
        TestHost.advanceBy(Vungle.PLAY_MILLIS)
        TestHost.awaitUntil { "dismissed" in rewarded.events }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "earnedReward", "dismissed"), rewarded.events)
        assertEquals(6.0f, rewarded.impression!!.ecpm)
        assertEquals("vungle", rewarded.impression!!.networkName)

        // Vungle's no-fill (NO_SERVE) makes the waterfall go on to the next instance
        val next = Recorder()
        Rewarded.create(activity, "vu-nofill").apply { setListener(next) }.load()
        TestHost.awaitUntil { next.events.isNotEmpty() }
        assertEquals(listOf("loaded"), next.events)
        val (empty, filled) = next.loadResult!!.instances
        assertEquals("vu-empty", empty.information.id)
        assertEquals(VungleException.NO_SERVE, ((empty as InstanceResult.Failure).error as InstanceError.LoadFailed).adapterCode)
        assertEquals("vu-next", (filled as InstanceResult.Success).information.id)
        assertEquals(1.0f, filled.information.ecpm)
    }
}
