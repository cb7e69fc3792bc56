/*
 * Starts Mintegral and checks three server-bid placements and a no-fill waterfall. For each server
 * bid, the token the backend received is matched against the bid MBStandIn last loaded, which must
 * be ADM_PREFIX followed by that token. The filling instance and the impression eCPM are checked
 * as well. After the backend has been told of two impressions, two clicks and one reward, consent
 * is set and a third server bid must still load by the same path.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.testing.TestHost
import com.drabenex.xmediator.testing.assertImpression
import com.drabenex.xmediator.testing.awaitNotified
import com.drabenex.xmediator.testing.filledBy
import com.drabenex.xmediator.testing.loadFullscreen
import com.drabenex.xmediator.testing.serverBidToken
import com.drabenex.xmediator.testing.showFullscreen
import com.drabenex.xmediator.testing.startNetworks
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

@RunWith(RobolectricTestRunner::class)
class MintegralTest {

    @Test
    fun mintegralStartsServesServerBidsAsInterstitialAndRewardedAndGoesOnAfterANoFill() {
        // Each server_bidders entry has payload = true, so its params name bid_token as the key
        // for the backend's answer. The nofill placement uses plain waterfall instances.
        val (backend, activity, networks) = TestHost.startNetworks(
            """{"partners": [{"name": "mintegral", "classname": "$MINTEGRAL", "params": {"app_id": "mb-app", "app_key": "mb-key"}}],
                "placements": {
                  "mb-interstitial": {"server_bidders": [${instance("mb-bid-1", "inter-unit", 3.5f, payload = true)}]},
                  "mb-rewarded": {"server_bidders": [${instance("mb-bid-2", "rewarded-unit", 6.0f, payload = true)}]},
                  "mb-after-consent": {"server_bidders": [${instance("mb-bid-3", "consent-unit", 2.0f, payload = true)}]},
                  "mb-nofill": {"instances": [${instance("mb-empty", "nofill-unit", 5.0f)}, ${instance("mb-next", "next-unit", 1.0f)}]}}}"""
        )
        assertEquals(listOf(NetworkInitResult.Success("mintegral")), networks)
        // The assert makes a click attempted with no ad showing fail the test.
        val click = { assertTrue(MBStandIn.clickShowingAd()) }

        // Server bids: the request carries Mintegral's token, the bid instance loads from the backend's "adm:<token>"
        val interstitial = showFullscreen(activity, "mb-interstitial", playMillis = MBStandIn.PLAY_MILLIS, click = click)
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        // This is the token this placement's request carried. It must be non-blank for the adm
        // comparison below to mean anything.
        val interstitialToken = backend.serverBidToken("mb-interstitial", "mintegral")
        assertFalse(interstitialToken.isBlank())
        // This is read right after the interstitial's show, before any other load, so the last bid
        // loaded is this placement's.
        assertEquals(MBStandIn.ADM_PREFIX + interstitialToken, MBStandIn.lastLoadedBid())
        assertEquals("mb-bid-1", interstitial.loadResult!!.filledBy())
        assertImpression(3.5f, "mintegral", interstitial.impression)

        val rewarded = showFullscreen(activity, "mb-rewarded", rewarded = true, playMillis = MBStandIn.PLAY_MILLIS, click = click)
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "earnedReward", "dismissed"), rewarded.events)
        // The compare uses the token of the rewarded placement's own request, not the
        // interstitial's.
        assertEquals(MBStandIn.ADM_PREFIX + backend.serverBidToken("mb-rewarded", "mintegral"), MBStandIn.lastLoadedBid())
        assertEquals("mb-bid-2", rewarded.loadResult!!.filledBy())
        assertImpression(6.0f, "mintegral", rewarded.impression)

        // Mintegral's no-fill (EXCEPTION_RETURN_EMPTY) makes the waterfall go on to the next instance
        val next = loadFullscreen(activity, "mb-nofill")
        assertEquals(listOf("loaded"), next.events)
        // mb-empty at 5.0 is tried before mb-next at 1.0. The list needs at least two entries or
        // the destructuring throws.
        val (empty, filled) = next.loadResult!!.instances
        assertEquals("mb-empty", empty.information.id)
        val error = (empty as InstanceResult.Failure).error as InstanceError.LoadFailed
        // Only the prefix of errorName is checked, so any text after EXCEPTION_RETURN_EMPTY still
        // passes. A null errorName fails the test at the !!.
        assertTrue(error.errorName!!.startsWith("EXCEPTION_RETURN_EMPTY"))
        assertEquals("mb-next", (filled as InstanceResult.Success).information.id)
        assertEquals(1.0f, filled.information.ecpm)

        // The backend is told of the two impressions, the two clicks and the reward
        backend.awaitNotified(impressions = 2, clicks = 2, rewards = 1)

        // Consent set after the start is no re-initialization: the server bid and its load still go through Mintegral
        XMediatorSdk.setConsentInformation(ConsentInformation(hasUserConsent = true))
        // The consent was set after startup, yet this load must still reach "loaded" with a bid
        // built from this placement's new token.
        val afterConsent = loadFullscreen(activity, "mb-after-consent")
        assertEquals(listOf("loaded"), afterConsent.events)
        assertEquals(MBStandIn.ADM_PREFIX + backend.serverBidToken("mb-after-consent", "mintegral"), MBStandIn.lastLoadedBid())
    }
}
