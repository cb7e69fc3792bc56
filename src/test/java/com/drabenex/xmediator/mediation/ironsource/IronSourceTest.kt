/*
 * Starts an ironSource network and checks two server-bid placements and a waterfall with a
 * no-fill. For each server bid, a block run after the load checks that a non-blank token reached
 * the backend and that the server bidder itself filled. Event order and impression eCPM are then
 * checked. The no-fill placement is only loaded, and its result must list the failed first
 * instance followed by the fill.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.testing.TestHost
import com.drabenex.xmediator.testing.assertImpression
import com.drabenex.xmediator.testing.filledBy
import com.drabenex.xmediator.testing.loadFullscreen
import com.drabenex.xmediator.testing.serverBidToken
import com.drabenex.xmediator.testing.showFullscreen
import com.drabenex.xmediator.testing.startNetworks
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val IRONSOURCE = "com.drabenex.xmediator.mediation.ironsource.XMediatorIronSourceMediationNetwork"
/**
 * Starts with a comma because instance() splices it straight after the ecpm value, inside the same
 * JSON object.
 */
private const val SERVER_BID = ", \"payload_param\": \"payload\""

@RunWith(RobolectricTestRunner::class)
class IronSourceTest {

    // A waterfall instance, or with [extra] = SERVER_BID a server-bid one whose adm goes in params under "payload"
    private fun instance(id: String, instanceId: String, ecpm: Float, extra: String = "") =
        """{"id": "$id", "name": "ironsource", "classname": "$IRONSOURCE", "params": {"instance_id": "$instanceId"}, "ecpm": $ecpm$extra}"""

    @Test
    fun ironSourceStartsServesServerBidsAndGoesOnAfterANoFill() {
        val (backend, activity, networks) = TestHost.startNetworks(
            """{"partners": [{"name": "ironsource", "classname": "$IRONSOURCE", "params": {"app_key": "is-app-key"}}],
                "placements": {
                  "is-interstitial": {"server_bidders": [${instance("is-bid-1", "bidding-1", 3.5f, SERVER_BID)}]},
                  "is-rewarded": {"server_bidders": [${instance("is-bid-2", "bidding-2", 6.0f, SERVER_BID)}]},
                  "is-nofill": {"instances": [${instance("is-empty", "nofill-3", 5.0f)}, ${instance("is-next", "4", 1.0f)}]}}}"""
        )
        assertEquals(listOf(NetworkInitResult.Success("ironsource")), networks)
        // clickShowingAd returns a Boolean, so a click with no ad showing fails the test instead
        // of passing silently.
        val click = { assertTrue(IronSource.clickShowingAd()) }

        // Interstitial from a server bid: the token goes to the backend, the adm it answers loads the ad (a bidding
        // instance of the stand-in loads only with an adm of a token it issued)
        val interstitial = showFullscreen(activity, "is-interstitial", playMillis = IronSource.PLAY_MILLIS, click = click) {
            // it is the load outcome. The filled instance must be the server bidder "is-bid-1", so
            // the adm answered for the token loaded.
            assertFalse(backend.serverBidToken("is-interstitial", "ironsource").isBlank())
            assertEquals("is-bid-1", it.loadResult!!.filledBy())
        }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertImpression(3.5f, "ironsource", interstitial.impression)

        // Rewarded from a server bid
        val rewarded = showFullscreen(activity, "is-rewarded", rewarded = true, playMillis = IronSource.PLAY_MILLIS, click = click) {
            assertFalse(backend.serverBidToken("is-rewarded", "ironsource").isBlank())
            assertEquals("is-bid-2", it.loadResult!!.filledBy())
        }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "earnedReward", "dismissed"), rewarded.events)
        assertImpression(6.0f, "ironsource", rewarded.impression)
        // Polls until at least one earned-reward request has reached the backend. An empty list
        // means the notification has not arrived yet.
        TestHost.awaitUntil { backend.received("xmediator/waterfall/earned-reward").isNotEmpty() }

        // IronSource's no-fill makes the waterfall go on to the next instance
        val next = loadFullscreen(activity, "is-nofill")
        // Only "loaded" is expected: the first instance's failure is not reported as failedToLoad
        // because a later instance filled.
        assertEquals(listOf("loaded"), next.events)
        // Destructuring takes the first two instances: is-empty at 5.0 is tried first, and is-next
        // at 1.0 fills.
        val (empty, filled) = next.loadResult!!.instances
        assertEquals("is-empty", empty.information.id)
        // The failure must carry ironSource's no-fill code as adapterCode, with every other
        // LoadFailed argument left at its default.
        assertEquals(
            InstanceError.LoadFailed(adapterCode = IronSourceError.ERROR_IS_LOAD_NO_FILL),
            (empty as InstanceResult.Failure).error,
        )
        assertEquals("is-next", (filled as InstanceResult.Success).information.id)
        // The fill reports its configured 1.0, not the 5.0 of the failed instance.
        assertEquals(1.0f, filled.information.ecpm)
    }
}
