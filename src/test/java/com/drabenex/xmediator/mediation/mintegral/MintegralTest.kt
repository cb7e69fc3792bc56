package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.backend.BackendStandIn
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.testing.Recorder
import com.drabenex.xmediator.testing.TestHost
import com.mbridge.msdk.MBStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val MINTEGRAL = "com.drabenex.xmediator.mediation.mintegral.XMediatorMintegralMediationNetwork"

/** A waterfall instance, or with [payload] a server-bid one whose auction answer goes in params under "bid_token". */
private fun instance(id: String, unitId: String, ecpm: Float, payload: Boolean = false) =
    """{"id": "$id", "name": "mintegral", "classname": "$MINTEGRAL", "ecpm": $ecpm,
        "params": {"unit_id": "$unitId", "placement_id": "p-$unitId", "reward_id": "coins"}${if (payload) ", \"payload_param\": \"bid_token\"" else ""}}"""

/** The server-bid token the waterfall request of [placementId] carried for Mintegral. */
private fun BackendStandIn.serverBidToken(placementId: String): String {
    val request = received("xmediator/waterfall").single { it.get("placement_id").asString == placementId }
    val prebid = request.getAsJsonArray("prebids").map { it.asJsonObject }.single { it.get("id").asString == "mintegral" }
    return prebid.getAsJsonObject("params").get("buyer_uid").asString
}

@RunWith(RobolectricTestRunner::class)
class MintegralTest {

    @Test
    fun mintegralStartsServesServerBidsAsInterstitialAndRewardedAndGoesOnAfterANoFill() {
        val backend = TestHost.startBackend(
            """{"partners": [{"name": "mintegral", "classname": "$MINTEGRAL", "params": {"app_id": "mb-app", "app_key": "mb-key"}}],
                "placements": {
                  "mb-interstitial": {"server_bidders": [${instance("mb-bid-1", "inter-unit", 3.5f, payload = true)}]},
                  "mb-rewarded": {"server_bidders": [${instance("mb-bid-2", "rewarded-unit", 6.0f, payload = true)}]},
                  "mb-nofill": {"instances": [${instance("mb-empty", "nofill-unit", 5.0f)}, ${instance("mb-next", "next-unit", 1.0f)}]}}}"""
        )
        val activity = TestHost.activity()
        var started: MediationResult? = null
        XMediatorSdk.initialize(activity, "org-app", InitSettings(verbose = true), {}, { started = it })
        TestHost.awaitUntil { started != null }
        assertEquals(listOf(NetworkInitResult.Success("mintegral")), started!!.networks)

        // Server bids: the request carries Mintegral's token, the bid instance loads from the backend's "adm:<token>"
        val interstitial = showFullscreen(activity, "mb-interstitial", rewarded = false)
        val interstitialToken = backend.serverBidToken("mb-interstitial")
        assertFalse(interstitialToken.isBlank())
        assertEquals(MBStandIn.ADM_PREFIX + interstitialToken, MBStandIn.lastLoadedBid())
        assertEquals("mb-bid-1", (interstitial.loadResult!!.instances.single() as InstanceResult.Success).information.id)
        assertEquals(3.5f, interstitial.impression!!.ecpm)
        assertEquals("mintegral", interstitial.impression!!.networkName)

        val rewarded = showFullscreen(activity, "mb-rewarded", rewarded = true)
        val rewardedToken = backend.serverBidToken("mb-rewarded")
        assertEquals(MBStandIn.ADM_PREFIX + rewardedToken, MBStandIn.lastLoadedBid())
        assertEquals("mb-bid-2", (rewarded.loadResult!!.instances.single() as InstanceResult.Success).information.id)
        assertEquals(6.0f, rewarded.impression!!.ecpm)
        assertEquals("mintegral", rewarded.impression!!.networkName)

        // Mintegral's no-fill (EXCEPTION_RETURN_EMPTY) makes the waterfall go on to the next instance
        val next = Recorder()
        Interstitial.create(activity, "mb-nofill").apply { setListener(next) }.load()
        TestHost.awaitUntil { next.events.isNotEmpty() }
        assertEquals(listOf("loaded"), next.events)
        val (empty, filled) = next.loadResult!!.instances
        assertEquals("mb-empty", empty.information.id)
        val error = (empty as InstanceResult.Failure).error as InstanceError.LoadFailed
        assertTrue(error.errorName!!.startsWith("EXCEPTION_RETURN_EMPTY"))
        assertEquals("mb-next", (filled as InstanceResult.Success).information.id)
        assertEquals(1.0f, filled.information.ecpm)

        // The backend is told of the two impressions, the two clicks and the reward
        TestHost.awaitUntil {
            backend.received("xmediator/waterfall/impression").size == 2 && backend.received("xmediator/waterfall/click").size == 2 &&
                backend.received("xmediator/waterfall/earned-reward").size == 1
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
        assertTrue(MBStandIn.clickShowingAd())
        TestHost.advanceBy(MBStandIn.PLAY_MILLIS)
        TestHost.awaitUntil { "dismissed" in recorder.events }
        val reward = if (rewarded) listOf("earnedReward") else emptyList()
        assertEquals(listOf("loaded", "showed", "impression", "clicked") + reward + "dismissed", recorder.events)
        return recorder
    }
}
