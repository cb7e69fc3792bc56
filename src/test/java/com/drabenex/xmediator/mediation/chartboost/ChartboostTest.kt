/*
 * Starts the SDK with only the Chartboost partner, which needs both an app id and an app
 * signature, and checks that it initialises and serves each of the three formats. The interstitial
 * placement puts a no-fill instance with eCPM 9.0 ahead of a fillable one at 2.5. Its load result
 * must show the no-fill as a failure named by Chartboost's NO_AD_FOUND cache error, then the fill.
 * Afterwards the backend must have recorded three impressions, three clicks and one reward, and
 * each placement's winner at its filling instance's eCPM.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.chartboost.sdk.ads.Banner as ChartboostBanner
import com.chartboost.sdk.ads.FullscreenAd
import com.chartboost.sdk.events.CacheError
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

private const val CHARTBOOST = "com.drabenex.xmediator.mediation.chartboost.XMediatorChartboostMediationNetwork"

@RunWith(RobolectricTestRunner::class)
class ChartboostTest {

    /**
     * The instance targets an ad_location; its ecpm is what the impression reports when this
     * instance fills.
     */
    private fun instance(id: String, location: String, ecpm: Double) =
        """{"id": "$id", "name": "chartboost", "classname": "$CHARTBOOST", "params": {"ad_location": "$location"}, "ecpm": $ecpm}"""

    @Test
    fun theStartInitialisesChartboostWhichServesEachFormatAndANoFillGoesOnToTheNextInstance() {
        val (backend, activity, networks) = TestHost.startNetworks(
            """{"partners": [{"name": "chartboost", "classname": "$CHARTBOOST", "params": {"app_id": "app-1", "app_signature": "signature-1"}}],
                "placements": {
                  "interstitial-1": {"instances": [${instance("empty", "nofill-location", 9.0)}, ${instance("a1", "inter-location", 2.5)}]},
                  "rewarded-1": {"instances": [${instance("a2", "rewarded-location", 4.0)}]},
                  "banner-1": {"instances": [${instance("a3", "banner-location", 1.5)}]}}}""",
            timeoutMillis = 60_000,
        )
        assertEquals(listOf(NetworkInitResult.Success("chartboost")), networks)
        // Clicks the fullscreen ad on screen at call time; the helpers call it while the ad shows,
        // and the !! fails the test if none is.
        val click = { FullscreenAd.getShowing()!!.click() }

        // The no-fill instance above fails with Chartboost's NO_AD_FOUND and the waterfall goes on to the next one
        val interstitial = showFullscreen(activity, "interstitial-1", playMillis = FullscreenAd.DISPLAY_MILLIS, click = click) {
            // The first two results in waterfall order: the no-fill at 9.0, then a1 at 2.5.
            val (noFill, filled) = it.loadResult!!.instances
            assertEquals("empty", noFill.information.id)
            // The error is matched by the enum constant's name through errorName, not by a numeric
            // code.
            assertEquals(InstanceError.LoadFailed(errorName = CacheError.Code.NO_AD_FOUND.name), (noFill as InstanceResult.Failure).error)
            assertEquals("a1", (filled as InstanceResult.Success).information.id)
        }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        // The impression is priced at a1's 2.5, because the higher-priced instance above it
        // failed.
        assertImpression(2.5f, "chartboost", interstitial.impression)

        // The same click lambda serves the rewarded ad, so "clicked" comes before "earnedReward".
        val rewarded = showFullscreen(activity, "rewarded-1", rewarded = true, playMillis = FullscreenAd.DISPLAY_MILLIS, click = click)
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "earnedReward", "dismissed"), rewarded.events)
        assertImpression(4.0f, "chartboost", rewarded.impression)

        // A banner's events stop at loaded, impression and clicked, since there is no fullscreen
        // show or dismissal.
        assertEquals(listOf("loaded", "impression", "clicked"), showBanner<ChartboostBanner>(activity, "banner-1").events)

        // The backend was told of each impression with the eCPM of the instance that filled, each click and the reward
        backend.awaitNotified(impressions = 3, clicks = 3, rewards = 1)
        // interstitial-1 is won at 2.5f, the second instance's price, confirming the no-fill did
        // not count as the winner.
        assertEquals(
            mapOf("interstitial-1" to ("chartboost" to 2.5f), "rewarded-1" to ("chartboost" to 4.0f), "banner-1" to ("chartboost" to 1.5f)),
            backend.impressionWinners(),
        )
    }
}
