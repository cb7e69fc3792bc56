package com.drabenex.xmediator.mediation.pangle

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.api.PAGStandIn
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
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.testing.Recorder
import com.drabenex.xmediator.testing.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val PANGLE = "com.drabenex.xmediator.mediation.pangle.XMediatorPangleMediationNetwork"
private const val PANGLE_C2S = "com.drabenex.xmediator.mediation.pangle.XMediatorPangleC2SNetwork"

private fun instance(id: String, slotId: String, ecpm: Float) =
    """{"id": "$id", "name": "pangle", "classname": "$PANGLE", "params": {"placement_id": "$slotId"}, "ecpm": $ecpm}"""

/** A client-bid slot: the Pangle stand-in bids the price after the slot id's last '_'. */
private fun slot(placement: String, slotId: String, adType: String) =
    """"$placement": [{"bid_id": "$slotId", "ad_type": "$adType"}]"""

private fun bidder(placement: String) =
    """"$placement": {"bidders": [{"id": "bid-$placement", "name": "pangle_bidding", "classname": "$PANGLE_C2S"}]}"""

/** The id of the instance that filled the waterfall. */
private fun LoadResult.filledBy() = instances.filterIsInstance<InstanceResult.Success>().single().information.id

@RunWith(RobolectricTestRunner::class)
class PangleTest {

    @Test
    fun pangleStartsServesWaterfallInstancesAndClientBidsInEachFormatAndGoesOnAfterANoFill() {
        val backend = TestHost.startBackend(
            """{"partners": [{"name": "pangle", "classname": "$PANGLE", "params": {"app_id": "pangle-app"}},
                  {"name": "pangle_bidding", "classname": "$PANGLE_C2S", "params": {"app_id": "pangle-app"}, "mode": "client_bidding",
                   "slots": {${slot("pg-bid-interstitial", "bid-inter_3.25", "interstitial")},
                     ${slot("pg-bid-rewarded", "bid-rewarded_5.5", "rewarded")}, ${slot("pg-bid-banner", "bid-banner_0.75", "banner")}}}],
                "placements": {
                  "pg-interstitial": {"instances": [${instance("pg-empty", "nofill-inter", 9.0f)}, ${instance("pg-1", "inter-slot", 2.5f)}]},
                  "pg-rewarded": {"instances": [${instance("pg-2", "rewarded-slot", 4.0f)}]},
                  "pg-banner": {"instances": [${instance("pg-3", "banner-slot", 1.5f)}]},
                  ${bidder("pg-bid-interstitial")}, ${bidder("pg-bid-rewarded")}, ${bidder("pg-bid-banner")}}}"""
        )
        val activity = TestHost.activity()
        var started: MediationResult? = null
        XMediatorSdk.initialize(activity, "org-app", InitSettings(verbose = true), {}, { started = it })
        TestHost.awaitUntil { started != null }
        assertEquals(
            setOf(NetworkInitResult.Success("pangle"), NetworkInitResult.Success("pangle_bidding")),
            started!!.networks.toSet(),
        )

        // Waterfall interstitial: Pangle's no-fill of the first instance makes the waterfall go on to the next one
        val interstitial = showFullscreen(activity, "pg-interstitial", rewarded = false)
        val (empty, filled) = interstitial.loadResult!!.instances
        assertEquals("pg-empty", empty.information.id)
        assertEquals(PAGStandIn.ERROR_NO_FILL, ((empty as InstanceResult.Failure).error as InstanceError.LoadFailed).adapterCode)
        assertEquals("pg-1", (filled as InstanceResult.Success).information.id)
        assertImpression("pangle", 2.5f, interstitial.impression!!)

        val rewarded = showFullscreen(activity, "pg-rewarded", rewarded = true)
        assertImpression("pangle", 4.0f, rewarded.impression!!)
        assertImpression("pangle", 1.5f, showBanner(activity, "pg-banner"))

        // Client bids: the ad the bid loaded is shown through the waterfall's bid instance at the bid's price
        val bidInterstitial = showFullscreen(activity, "pg-bid-interstitial", rewarded = false)
        assertEquals("bid-pg-bid-interstitial", bidInterstitial.loadResult!!.filledBy())
        assertImpression("pangle_bidding", 3.25f, bidInterstitial.impression!!)
        val bidRewarded = showFullscreen(activity, "pg-bid-rewarded", rewarded = true)
        assertEquals("bid-pg-bid-rewarded", bidRewarded.loadResult!!.filledBy())
        assertImpression("pangle_bidding", 5.5f, bidRewarded.impression!!)
        assertImpression("pangle_bidding", 0.75f, showBanner(activity, "pg-bid-banner"))

        // Each bid reached the backend with its price
        val bids = backend.received("xmediator/waterfall").filter { it.get("placement_id").asString.startsWith("pg-bid-") }
            .associate { request ->
                val prebid = request.getAsJsonArray("prebids").map { it.asJsonObject }.single { it.get("id").asString == "pangle_bidding" }
                request.get("placement_id").asString to prebid.get("ecpm").asFloat
            }
        assertEquals(mapOf("pg-bid-interstitial" to 3.25f, "pg-bid-rewarded" to 5.5f, "pg-bid-banner" to 0.75f), bids)

        // The backend is told of the six impressions, the six clicks and the two rewards
        TestHost.awaitUntil {
            backend.received("xmediator/waterfall/impression").size == 6 && backend.received("xmediator/waterfall/click").size == 6 &&
                backend.received("xmediator/waterfall/earned-reward").size == 2
        }
    }

    /** Loads and shows a fullscreen ad, clicks it and lets it play to its end; asserts the listener calls in order. */
    private fun showFullscreen(activity: Activity, placement: String, rewarded: Boolean): Recorder {
        val recorder = Recorder()
        val show: () -> Unit = if (rewarded) {
            Rewarded.create(activity, placement).apply { setListener(recorder); load() }.let { { it.show(activity) } }
        } else {
            Interstitial.create(activity, placement).apply { setListener(recorder); load() }.let { { it.show(activity) } }
        }
        TestHost.awaitUntil { "loaded" in recorder.events }
        show()
        TestHost.awaitUntil { "impression" in recorder.events }
        assertTrue(PAGStandIn.clickShowingAd())
        TestHost.advanceBy(PAGStandIn.PLAY_MILLIS)
        TestHost.awaitUntil { "dismissed" in recorder.events }
        val reward = if (rewarded) listOf("earnedReward") else emptyList()
        assertEquals(listOf("loaded", "showed", "impression", "clicked") + reward + "dismissed", recorder.events)
        return recorder
    }

    /** Loads a banner into the layout, waits for its impression and clicks Pangle's banner view. */
    private fun showBanner(activity: Activity, placement: String): ImpressionData {
        val recorder = BannerRecorder()
        var impression: ImpressionData? = null
        val banner = Banner.create(activity, placement, Banner.Size.Phone)
        banner.listener = object : Banner.Listener by recorder {
            override fun onImpression(impressionData: ImpressionData) = recorder.onImpression(impressionData).also { impression = impressionData }
        }
        activity.setContentView(banner.view)
        banner.load()
        TestHost.awaitUntil { "loaded" in recorder.events }
        TestHost.advanceBy(100)
        TestHost.awaitUntil { "impression" in recorder.events }
        (banner.view as ViewGroup).getChildAt(0).performClick()
        TestHost.awaitUntil { "clicked" in recorder.events }
        assertEquals(listOf("loaded", "impression", "clicked"), recorder.events)
        return impression!!
    }

    private fun assertImpression(network: String, ecpm: Float, impression: ImpressionData) {
        assertEquals(network, impression.networkName)
        assertEquals(ecpm, impression.ecpm)
    }
}
