/*
 * Starts the SDK with only the AppLovin partner and checks that it initialises and serves an
 * interstitial, a rewarded ad and a banner. The shared test helpers load, show and click each ad
 * and record the listener events. The interstitial placement lists a no-fill instance with the
 * higher eCPM (9.0) first, so its load result holds that failure, with the network's NO_FILL code,
 * before the filled instance. The backend is then awaited for three impressions, three clicks and
 * one reward, and each placement's winner is matched to the eCPM of its filling instance.
 */
package com.drabenex.xmediator.mediation.applovin

import com.applovin.adview.AppLovinAdView
import com.applovin.impl.sdk.AppLovinAdImpl
import com.applovin.sdk.AppLovinErrorCodes
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.testing.TestHost
import com.drabenex.xmediator.testing.assertImpression
import com.drabenex.xmediator.testing.awaitNotified
import com.drabenex.xmediator.testing.impressionWinners
import com.drabenex.xmediator.testing.showBanner
import com.drabenex.xmediator.testing.showFullscreen
import com.drabenex.xmediator.testing.startNetworks
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val APPLOVIN = "com.drabenex.xmediator.mediation.applovin.XMediatorAppLovinMediationNetwork"

@RunWith(RobolectricTestRunner::class)
class AppLovinTest {

    /**
     * The instance targets a zone_id; its ecpm becomes the impression eCPM when this instance
     * fills.
     */
    private fun instance(id: String, zoneId: String, ecpm: Double) =
        """{"id": "$id", "name": "applovin", "classname": "$APPLOVIN", "params": {"zone_id": "$zoneId"}, "ecpm": $ecpm}"""

    @Test
    fun theStartInitialisesAppLovinWhichServesEachFormatAndANoFillGoesOnToTheNextInstance() {
        val (backend, activity, networks) = TestHost.startNetworks(
            """{"partners": [{"name": "applovin", "classname": "$APPLOVIN", "params": {"sdk_key": "sdk-key-1"}}],
                "placements": {
                  "interstitial-1": {"instances": [${instance("empty", "nofill-zone", 9.0)}, ${instance("a1", "inter-zone", 2.5)}]},
                  "rewarded-1": {"instances": [${instance("a2", "rewarded-zone", 4.0)}]},
                  "banner-1": {"instances": [${instance("a3", "banner-zone", 1.5)}]}}}""",
            timeoutMillis = 60_000,
        )
        assertEquals(listOf(NetworkInitResult.Success("applovin")), networks)
        // The lambda acts on whatever ad getShowing() returns when it runs, so it only works while
        // a fullscreen ad is on screen; otherwise the !! fails the test.
        val click = { AppLovinAdImpl.getShowing()!!.click() }

        // The no-fill instance above fails with AppLovin's NO_FILL and the waterfall goes on to the next one
        val interstitial = showFullscreen(activity, "interstitial-1", playMillis = AppLovinAdImpl.DISPLAY_MILLIS, click = click) {
            // Destructuring takes the first two results in waterfall order: "empty" (9.0), then
            // "a1" (2.5).
            val (noFill, filled) = it.loadResult!!.instances
            assertEquals("empty", noFill.information.id)
            // The failure carries the network's own NO_FILL error code inside
            // InstanceError.LoadFailed.
            assertEquals(InstanceError.LoadFailed(AppLovinErrorCodes.NO_FILL), (noFill as InstanceResult.Failure).error)
            assertEquals("a1", (filled as InstanceResult.Success).information.id)
        }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        // 2.5f is a1's ecpm, not the 9.0 of the instance tried first, since that one did not fill.
        assertImpression(2.5f, "applovin", interstitial.impression)

        val rewarded = showFullscreen(activity, "rewarded-1", rewarded = true, playMillis = AppLovinAdImpl.DISPLAY_MILLIS, click = click)
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "earnedReward", "dismissed"), rewarded.events)
        assertImpression(4.0f, "applovin", rewarded.impression)

        // A banner emits no "showed" or "dismissed"; its listener sees loaded, impression and
        // clicked.
        assertEquals(listOf("loaded", "impression", "clicked"), showBanner<AppLovinAdView>(activity, "banner-1").events)

        // The backend was told of each impression with the eCPM of the instance that filled, each click and the reward
        backend.awaitNotified(impressions = 3, clicks = 3, rewards = 1)
        // Each placement maps to the network that won it and the Float eCPM of the instance that
        // filled, e.g. interstitial-1 to applovin at 2.5f.
        assertEquals(
            mapOf("interstitial-1" to ("applovin" to 2.5f), "rewarded-1" to ("applovin" to 4.0f), "banner-1" to ("applovin" to 1.5f)),
            backend.impressionWinners(),
        )
    }
}
