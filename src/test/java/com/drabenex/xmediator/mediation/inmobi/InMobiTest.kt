/*
 * Starts one InMobi network from a backend configuration, then checks an interstitial, a rewarded
 * ad and a banner through their full callback sequences, and a two-instance waterfall whose first
 * instance gets no fill. Each show is checked for its callback order and for the impression's eCPM
 * and network, which match the instance's configured ecpm. The test ends by waiting until the
 * backend has been notified of impressions, clicks and the reward for exactly the placements that
 * were shown.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.view.View
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.testing.TestHost
import com.drabenex.xmediator.testing.assertImpression
import com.drabenex.xmediator.testing.loadFullscreen
import com.drabenex.xmediator.testing.notified
import com.drabenex.xmediator.testing.showBanner
import com.drabenex.xmediator.testing.showFullscreen
import com.drabenex.xmediator.testing.startNetworks
import com.inmobi.ads.InMobiInterstitial
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val INMOBI = "com.drabenex.xmediator.mediation.inmobi.XMediatorInmobiMediationNetwork"

@RunWith(RobolectricTestRunner::class)
class InMobiTest {

    /**
     * Each pair is an InMobi placement id and its eCPM, kept in the given order. The instance id
     * joins the placement and spot with a dash, so ("4040", 6.0f) under "fallback" becomes
     * "fallback-4040". joinToString separates the objects with ", ".
     */
    private fun placement(id: String, vararg instances: Pair<String, Float>) =
        """"$id": {"instances": [${instances.joinToString { (spot, ecpm) ->
            """{"id": "$id-$spot", "name": "inmobi", "classname": "$INMOBI", "params": {"placement_id": "$spot"}, "ecpm": $ecpm}"""
        }}]}"""

    @Test
    fun inMobiStartsServesEachFormatAndANoFillGoesOnToTheNextInstance() {
        val (backend, activity, networks) = TestHost.startNetworks(
            """{"partners": [{"name": "inmobi", "classname": "$INMOBI", "params": {"account_id": "inmobi-account"}}],
                "placements": {${placement("banner", "1001" to 1.5f)}, ${placement("interstitial", "1002" to 2.5f)},
                  ${placement("rewarded", "7003" to 4.0f)},
                  ${placement("fallback", "4040" to 6.0f, "1004" to 3.0f)}}}"""
        )
        // The list holds exactly one result, so a second init result of any kind fails the test.
        assertEquals(listOf<NetworkInitResult>(NetworkInitResult.Success("inmobi")), networks)
        val playMillis = InMobiInterstitial.DISPLAY_MILLIS

        // Interstitial: shown, clicked while on screen, dismissed by the ad itself
        val interstitial = showFullscreen(activity, "interstitial", playMillis = playMillis, click = {
            InMobiInterstitial.getShowing()!!.click()
        })
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertImpression(2.5f, "inmobi", interstitial.impression)

        // Rewarded: the user is rewarded before the ad is dismissed
        val rewarded = showFullscreen(activity, "rewarded", rewarded = true, playMillis = playMillis)
        assertEquals(listOf("loaded", "showed", "impression", "earnedReward", "dismissed"), rewarded.events)
        assertImpression(4.0f, "inmobi", rewarded.impression)

        // Banner: InMobi's banner view in the banner's view, its impression once on screen, a tap on it
        val banner = showBanner<View>(activity, "banner")
        assertEquals(listOf("loaded", "impression", "clicked"), banner.events)
        assertImpression(1.5f, "inmobi", banner.impression)

        // InMobi's NO_FILL on the higher instance: the waterfall goes on to the next one, which fills
        val instances = loadFullscreen(activity, "fallback").loadResult!!.instances
        assertEquals(listOf("fallback-4040", "fallback-1004"), instances.map { it.information.id })
        // The failure must be a LoadFailed whose errorName is InMobi's NO_FILL. Any other error
        // type fails the casts before the compare.
        assertEquals("NO_FILL", ((instances[0] as InstanceResult.Failure).error as InstanceError.LoadFailed).errorName)
        // The fill reports its own configured 3.0, not the 6.0 of the instance that failed.
        assertEquals(3.0f, (instances[1] as InstanceResult.Success).information.ecpm)

        // Polls until each notification kind has been seen for exactly these placements.
        // "fallback" is only loaded, never shown, so it must not appear in any set.
        TestHost.awaitUntil {
            backend.notified("impression") == setOf("interstitial", "rewarded", "banner") &&
                backend.notified("click") == setOf("interstitial", "banner") && backend.notified("earned-reward") == setOf("rewarded")
        }
    }
}
