package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.backend.BackendStandIn
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.testing.Recorder
import com.drabenex.xmediator.testing.TestHost
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val IRONSOURCE = "com.drabenex.xmediator.mediation.ironsource.XMediatorIronSourceMediationNetwork"
private const val SERVER_BID = ", \"payload_param\": \"payload\""

/** The server-bid token the waterfall request of [placementId] carried for [partner]. */
private fun BackendStandIn.serverBidToken(placementId: String, partner: String): String {
    val request = received("xmediator/waterfall").single { it.get("placement_id").asString == placementId }
    val prebid = request.getAsJsonArray("prebids").map { it.asJsonObject }.single { it.get("id").asString == partner }
    return prebid.getAsJsonObject("params").get("buyer_uid").asString
}

@RunWith(RobolectricTestRunner::class)
class IronSourceTest {

    // A waterfall instance, or with [extra] = SERVER_BID a server-bid one whose adm goes in params under "payload"
    private fun instance(id: String, instanceId: String, ecpm: Float, extra: String = "") =
        """{"id": "$id", "name": "ironsource", "classname": "$IRONSOURCE", "params": {"instance_id": "$instanceId"}, "ecpm": $ecpm$extra}"""

    @Test
    fun ironSourceStartsServesServerBidsAndGoesOnAfterANoFill() {
        val backend = TestHost.startBackend(
            """{"partners": [{"name": "ironsource", "classname": "$IRONSOURCE", "params": {"app_key": "is-app-key"}}],
                "placements": {
                  "is-interstitial": {"server_bidders": [${instance("is-bid-1", "bidding-1", 3.5f, SERVER_BID)}]},
                  "is-rewarded": {"server_bidders": [${instance("is-bid-2", "bidding-2", 6.0f, SERVER_BID)}]},
                  "is-nofill": {"instances": [${instance("is-empty", "nofill-3", 5.0f)}, ${instance("is-next", "4", 1.0f)}]}}}"""
        )
        val activity = TestHost.activity()
        val networks = mutableListOf<NetworkInitResult>()
        XMediatorSdk.initialize(activity, "org-app", InitSettings(verbose = true), {}, { networks += it.networks })
        TestHost.awaitUntil { networks.isNotEmpty() }
        assertEquals(listOf(NetworkInitResult.Success("ironsource")), networks)

        // Interstitial from a server bid: the token goes to the backend, the adm it answers loads the ad (a bidding
        // instance of the stand-in loads only with an adm of a token it issued)
        val interstitial = Recorder()
        val ad = Interstitial.create(activity, "is-interstitial").apply { setListener(interstitial) }
        ad.load()
        TestHost.awaitUntil { "loaded" in interstitial.events }
        assertFalse(backend.serverBidToken("is-interstitial", "ironsource").isBlank())
        assertEquals("is-bid-1", (interstitial.loadResult!!.instances.single() as InstanceResult.Success).information.id)
        ad.show(activity)
        TestHost.awaitUntil { "impression" in interstitial.events }
        assertTrue(IronSource.clickShowingAd())
        TestHost.advanceBy(IronSource.PLAY_MILLIS)
        TestHost.awaitUntil { "dismissed" in interstitial.events }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertEquals(3.5f, interstitial.impression!!.ecpm)
        assertEquals("ironsource", interstitial.impression!!.networkName)

        // Rewarded from a server bid
        val rewarded = Recorder()
        val video = Rewarded.create(activity, "is-rewarded").apply { setListener(rewarded) }
        video.load()
        TestHost.awaitUntil { "loaded" in rewarded.events }
        assertFalse(backend.serverBidToken("is-rewarded", "ironsource").isBlank())
        assertEquals("is-bid-2", (rewarded.loadResult!!.instances.single() as InstanceResult.Success).information.id)
        video.show(activity)
        TestHost.awaitUntil { "impression" in rewarded.events }
        assertTrue(IronSource.clickShowingAd())
        TestHost.advanceBy(IronSource.PLAY_MILLIS)
        TestHost.awaitUntil { "dismissed" in rewarded.events }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "earnedReward", "dismissed"), rewarded.events)
        assertEquals(6.0f, rewarded.impression!!.ecpm)
        assertEquals("ironsource", rewarded.impression!!.networkName)
        TestHost.awaitUntil { backend.received("xmediator/waterfall/earned-reward").isNotEmpty() }

        // IronSource's no-fill makes the waterfall go on to the next instance
        val next = Recorder()
        Interstitial.create(activity, "is-nofill").apply { setListener(next) }.load()
        TestHost.awaitUntil { next.events.isNotEmpty() }
        assertEquals(listOf("loaded"), next.events)
        val (empty, filled) = next.loadResult!!.instances
        assertEquals("is-empty", empty.information.id)
        assertEquals(
            InstanceError.LoadFailed(adapterCode = IronSourceError.ERROR_IS_LOAD_NO_FILL),
            (empty as InstanceResult.Failure).error,
        )
        assertEquals("is-next", (filled as InstanceResult.Success).information.id)
        assertEquals(1.0f, filled.information.ecpm)
    }
}
