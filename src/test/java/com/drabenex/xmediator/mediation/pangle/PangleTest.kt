/*
 * Starts two Pangle networks, one running a waterfall and one client bidding, and checks every
 * format in each mode. The waterfall interstitial falls through a no-fill first instance. Each
 * client-bid placement has a single bidder instance whose id is "bid-" plus the placement, and its
 * impression eCPM is the price the bid carried. The waterfall requests the backend received for
 * the bid placements are then read back to confirm each price, and the notification counts are
 * awaited.
 */
package com.drabenex.xmediator.mediation.pangle

import android.view.View
import com.bytedance.sdk.openadsdk.api.PAGStandIn
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.testing.TestHost
import com.drabenex.xmediator.testing.assertImpression
import com.drabenex.xmediator.testing.awaitNotified
import com.drabenex.xmediator.testing.showBanner
import com.drabenex.xmediator.testing.showFullscreen
import com.drabenex.xmediator.testing.startNetworks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val PANGLE = "com.drabenex.xmediator.mediation.pangle.XMediatorPangleMediationNetwork"
/**
 * The adapter class for the client-bidding partner, registered under the name pangle_bidding.
 */
private const val PANGLE_C2S = "com.drabenex.xmediator.mediation.pangle.XMediatorPangleC2SNetwork"

/**
 * A waterfall instance that sends slotId as Pangle's placement_id, at the given eCPM.
 */
private fun instance(id: String, slotId: String, ecpm: Float) =
    """{"id": "$id", "name": "pangle", "classname": "$PANGLE", "params": {"placement_id": "$slotId"}, "ecpm": $ecpm}"""

/** A client-bid slot: the Pangle stand-in bids the price after the slot id's last '_'. */
private fun slot(placement: String, slotId: String, adType: String) =
    """"$placement": [{"bid_id": "$slotId", "ad_type": "$adType"}]"""

/**
 * The bidder id is "bid-" plus the placement, which filledBy returns for a client-bid fill. For
 * example, pg-bid-interstitial gives "bid-pg-bid-interstitial".
 */
private fun bidder(placement: String) =
    """"$placement": {"bidders": [{"id": "bid-$placement", "name": "pangle_bidding", "classname": "$PANGLE_C2S"}]}"""

/** The id of the instance that filled the waterfall. */
private fun LoadResult.filledBy() = instances.filterIsInstance<InstanceResult.Success>().single().information.id

/**
 * Fullscreen order for both interstitials: the click lands between the impression and the
 * dismissal.
 */
private val INTERSTITIAL_EVENTS = listOf("loaded", "showed", "impression", "clicked", "dismissed")
/**
 * Rewarded order: earnedReward comes after the click and before dismissed.
 */
private val REWARDED_EVENTS = listOf("loaded", "showed", "impression", "clicked", "earnedReward", "dismissed")
/**
 * Banners have no showed or dismissed. The click still follows the impression.
 */
private val BANNER_EVENTS = listOf("loaded", "impression", "clicked")

@RunWith(RobolectricTestRunner::class)
class PangleTest {

    @Test
    fun pangleStartsServesWaterfallInstancesAndClientBidsInEachFormatAndGoesOnAfterANoFill() {
        val (backend, activity, networks) = TestHost.startNetworks(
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
        // Compared as sets, so the order in which the two networks report does not matter.
        assertEquals(setOf(NetworkInitResult.Success("pangle"), NetworkInitResult.Success("pangle_bidding")), networks.toSet())
        val click = { assertTrue(PAGStandIn.clickShowingAd()) }

        // Waterfall interstitial: Pangle's no-fill of the first instance makes the waterfall go on to the next one
        val interstitial = showFullscreen(activity, "pg-interstitial", playMillis = PAGStandIn.PLAY_MILLIS, click = click)
        assertEquals(INTERSTITIAL_EVENTS, interstitial.events)
        val (empty, filled) = interstitial.loadResult!!.instances
        assertEquals("pg-empty", empty.information.id)
        // The check is on the adapter's numeric code, not on an error name.
        assertEquals(PAGStandIn.ERROR_NO_FILL, ((empty as InstanceResult.Failure).error as InstanceError.LoadFailed).adapterCode)
        // pg-1 at 2.5 fills after pg-empty at 9.0 fails, so the impression eCPM is 2.5.
        assertEquals("pg-1", (filled as InstanceResult.Success).information.id)
        assertImpression(2.5f, "pangle", interstitial.impression)

        val rewarded = showFullscreen(activity, "pg-rewarded", rewarded = true, playMillis = PAGStandIn.PLAY_MILLIS, click = click)
        assertEquals(REWARDED_EVENTS, rewarded.events)
        assertImpression(4.0f, "pangle", rewarded.impression)
        val banner = showBanner<View>(activity, "pg-banner")
        assertEquals(BANNER_EVENTS, banner.events)
        assertImpression(1.5f, "pangle", banner.impression)

        // Client bids: the ad the bid loaded is shown through the waterfall's bid instance at the bid's price
        val bidInterstitial = showFullscreen(activity, "pg-bid-interstitial", playMillis = PAGStandIn.PLAY_MILLIS, click = click)
        assertEquals(INTERSTITIAL_EVENTS, bidInterstitial.events)
        // filledBy uses single(), so this also fails if no instance, or more than one, succeeded.
        assertEquals("bid-pg-bid-interstitial", bidInterstitial.loadResult!!.filledBy())
        // The price comes from the slot id: "bid-inter_3.25" gives 3.25, which the bid instance
        // reports as its impression eCPM.
        assertImpression(3.25f, "pangle_bidding", bidInterstitial.impression)
        val bidRewarded = showFullscreen(activity, "pg-bid-rewarded", rewarded = true, playMillis = PAGStandIn.PLAY_MILLIS, click = click)
        assertEquals(REWARDED_EVENTS, bidRewarded.events)
        assertEquals("bid-pg-bid-rewarded", bidRewarded.loadResult!!.filledBy())
        assertImpression(5.5f, "pangle_bidding", bidRewarded.impression)
        // The bid banner is shown as a plain View, like the waterfall banner.
        val bidBanner = showBanner<View>(activity, "pg-bid-banner")
        assertEquals(BANNER_EVENTS, bidBanner.events)
        assertImpression(0.75f, "pangle_bidding", bidBanner.impression)

        // Each bid reached the backend with its price
        val bids = backend.received("xmediator/waterfall").filter { it.get("placement_id").asString.startsWith("pg-bid-") }
            .associate { request ->
                val prebid = request.getAsJsonArray("prebids").map { it.asJsonObject }.single { it.get("id").asString == "pangle_bidding" }
                request.get("placement_id").asString to prebid.get("ecpm").asFloat
            }
        assertEquals(mapOf("pg-bid-interstitial" to 3.25f, "pg-bid-rewarded" to 5.5f, "pg-bid-banner" to 0.75f), bids)

        // The backend is told of the six impressions, the six clicks and the two rewards
        backend.awaitNotified(impressions = 6, clicks = 6, rewards = 2)
    }
}
