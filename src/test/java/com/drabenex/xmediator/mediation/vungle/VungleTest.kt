/*
 * Starts Vungle and checks server-bid placements in all three formats, then a waterfall whose
 * first instance gets no fill. Each server-bid show runs a block after the load that requires a
 * non-blank token at the backend and a fill by the server bidder itself. Event order and
 * impression eCPM are checked next. The no-fill placement is loaded as rewarded, only loaded, and
 * its result must list the failed instance followed by the fill.
 */
package com.drabenex.xmediator.mediation.vungle

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.testing.TestHost
import com.drabenex.xmediator.testing.assertImpression
import com.drabenex.xmediator.testing.filledBy
import com.drabenex.xmediator.testing.loadFullscreen
import com.drabenex.xmediator.testing.serverBidToken
import com.drabenex.xmediator.testing.showBanner
import com.drabenex.xmediator.testing.showFullscreen
import com.drabenex.xmediator.testing.startNetworks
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
/**
 * Starts with a comma because instance() splices it directly after the ecpm value, inside the same
 * JSON object.
 */
private const val SERVER_BID = ", \"payload_param\": \"ad_markup\""

@RunWith(RobolectricTestRunner::class)
class VungleTest {

    // A waterfall instance, or with [extra] = SERVER_BID a server-bid one whose markup goes in params under "ad_markup"
    private fun instance(id: String, placementId: String, ecpm: Float, extra: String = "") =
        """{"id": "$id", "name": "vungle", "classname": "$VUNGLE", "params": {"placement_id": "$placementId"}, "ecpm": $ecpm$extra}"""

    @Test
    fun vungleStartsServesServerBidsInEachFormatAndGoesOnAfterANoFill() {
        // Three placements have one server bidder each. vu-nofill is a plain two-instance
        // waterfall, with the 5.0 instance tried before the 1.0 one.
        val (backend, activity, networks) = TestHost.startNetworks(
            """{"partners": [{"name": "vungle", "classname": "$VUNGLE", "params": {"app_id": "vungle-app"}}],
                "placements": {
                  "vu-banner": {"server_bidders": [${instance("vu-bid-1", "bidding-banner-1", 1.5f, SERVER_BID)}]},
                  "vu-interstitial": {"server_bidders": [${instance("vu-bid-2", "bidding-interstitial-2", 3.5f, SERVER_BID)}]},
                  "vu-rewarded": {"server_bidders": [${instance("vu-bid-3", "bidding-rewarded-3", 6.0f, SERVER_BID)}]},
                  "vu-nofill": {"instances": [${instance("vu-empty", "nofill-4", 5.0f)}, ${instance("vu-next", "REWARDED-5", 1.0f)}]}}}"""
        )
        assertEquals(listOf(NetworkInitResult.Success("vungle")), networks)

        // Banner from a server bid: the token goes to the backend, the markup it answers loads the ad (a bidding
        // placement of the stand-in loads only with a markup of a token it issued)
        val banner = showBanner<VungleBanner>(activity, "vu-banner") {
            // it is the load outcome for the banner. The token must have reached the backend
            // before the markup could be answered.
            assertFalse(backend.serverBidToken("vu-banner", "vungle").isBlank())
            assertEquals("vu-bid-1", it.loadResult!!.filledBy())
        }
        assertEquals(listOf("loaded", "impression", "clicked"), banner.events)
        assertImpression(1.5f, "vungle", banner.impression)

        // Interstitial and rewarded from server bids
        val click = { assertTrue(Vungle.clickShowingAd()) }
        // The click lambda asserts that an ad is showing when the click is attempted.
        val interstitial = showFullscreen(activity, "vu-interstitial", playMillis = Vungle.PLAY_MILLIS, click = click) {
            assertFalse(backend.serverBidToken("vu-interstitial", "vungle").isBlank())
            assertEquals("vu-bid-2", it.loadResult!!.filledBy())
        }
        // Vungle rewards every completed play; an interstitial has no reward listener
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertImpression(3.5f, "vungle", interstitial.impression)

        // rewarded = true makes this show expect earnedReward before dismissed.
        val rewarded = showFullscreen(activity, "vu-rewarded", rewarded = true, playMillis = Vungle.PLAY_MILLIS, click = click) {
            assertFalse(backend.serverBidToken("vu-rewarded", "vungle").isBlank())
            assertEquals("vu-bid-3", it.loadResult!!.filledBy())
        }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "earnedReward", "dismissed"), rewarded.events)
        assertImpression(6.0f, "vungle", rewarded.impression)

        // Vungle's no-fill (NO_SERVE) makes the waterfall go on to the next instance
        val next = loadFullscreen(activity, "vu-nofill", rewarded = true)
        // Only "loaded" is expected: the first instance's failure is hidden because the next
        // instance filled.
        assertEquals(listOf("loaded"), next.events)
        val (empty, filled) = next.loadResult!!.instances
        assertEquals("vu-empty", empty.information.id)
        // The failed instance must carry Vungle's NO_SERVE as adapterCode.
        assertEquals(VungleException.NO_SERVE, ((empty as InstanceResult.Failure).error as InstanceError.LoadFailed).adapterCode)
        assertEquals("vu-next", (filled as InstanceResult.Success).information.id)
        // The fill reports its configured 1.0, not the 5.0 of the instance that failed.
        assertEquals(1.0f, filled.information.ecpm)
    }
}
