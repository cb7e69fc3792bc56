package com.drabenex.xmediator.mediation.fyber

import android.view.ViewGroup
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.BannerRecorder
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.testing.Recorder
import com.drabenex.xmediator.testing.TestHost
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val FYBER = "com.drabenex.xmediator.mediation.fyber.XMediatorFyberMediationNetwork"

/** A banner listener that also keeps the impression's data. */
private class BannerEvents(val recorder: BannerRecorder = BannerRecorder()) : Banner.Listener by recorder {
    var impression: ImpressionData? = null

    override fun onImpression(impressionData: ImpressionData) {
        impression = impressionData
        recorder.onImpression(impressionData)
    }
}

@RunWith(RobolectricTestRunner::class)
class FyberTest {

    private fun placement(id: String, vararg instances: Pair<String, Float>) =
        """"$id": {"instances": [${instances.joinToString { (spot, ecpm) ->
            """{"id": "$id-$spot", "name": "fyber", "classname": "$FYBER", "params": {"spot_id": "$spot"}, "ecpm": $ecpm}"""
        }}]}"""

    @Test
    fun fyberStartsServesEachFormatAndANoFillGoesOnToTheNextInstance() {
        val backend = TestHost.startBackend(
            """{"partners": [{"name": "fyber", "classname": "$FYBER", "params": {"app_id": "fyber-app"}}],
                "placements": {${placement("banner", "banner-spot" to 1.5f)}, ${placement("interstitial", "video-spot" to 2.5f)},
                  ${placement("rewarded", "rewarded-spot" to 4.0f)},
                  ${placement("fallback", "nofill-spot" to 6.0f, "fill-spot" to 3.0f)}}}"""
        )
        val activity = TestHost.activity()
        var mediation: MediationResult? = null
        XMediatorSdk.initialize(activity, "org-app", InitSettings(verbose = true), {}, { mediation = it })
        TestHost.awaitUntil { mediation != null }
        assertEquals(listOf<NetworkInitResult>(NetworkInitResult.Success("fyber")), mediation!!.networks)

        // Interstitial: shown, clicked while on screen, dismissed by the ad itself
        val interstitialEvents = Recorder()
        val interstitial = Interstitial.create(activity, "interstitial").apply { setListener(interstitialEvents) }
        interstitial.load()
        TestHost.awaitUntil { "loaded" in interstitialEvents.events }
        interstitial.show(activity)
        TestHost.awaitUntil { "impression" in interstitialEvents.events }
        InneractiveFullscreenUnitController.getShowing()!!.click()
        TestHost.advanceBy(InneractiveFullscreenUnitController.DISPLAY_MILLIS)
        TestHost.awaitUntil { "dismissed" in interstitialEvents.events }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitialEvents.events)
        assertEquals(2.5f, interstitialEvents.impression!!.ecpm)
        assertEquals("fyber", interstitialEvents.impression!!.networkName)

        // Rewarded: the user is rewarded before the ad is dismissed
        val rewardedEvents = Recorder()
        val rewarded = Rewarded.create(activity, "rewarded").apply { setListener(rewardedEvents) }
        rewarded.load()
        TestHost.awaitUntil { "loaded" in rewardedEvents.events }
        rewarded.show(activity)
        TestHost.awaitUntil { "impression" in rewardedEvents.events }
        TestHost.advanceBy(InneractiveFullscreenUnitController.DISPLAY_MILLIS)
        TestHost.awaitUntil { "dismissed" in rewardedEvents.events }
        assertEquals(listOf("loaded", "showed", "impression", "earnedReward", "dismissed"), rewardedEvents.events)
        assertEquals(4.0f, rewardedEvents.impression!!.ecpm)
        assertEquals("fyber", rewardedEvents.impression!!.networkName)

        // Banner: Fyber's ad in the banner's view, its impression once on screen, a tap on it
        val banner = Banner.create(activity, "banner", Banner.Size.Phone)
        val bannerEvents = BannerEvents().also { banner.listener = it }
        activity.setContentView(banner.view)
        banner.load()
        TestHost.awaitUntil { "loaded" in bannerEvents.recorder.events }
        TestHost.advanceBy(100)
        TestHost.awaitUntil { "impression" in bannerEvents.recorder.events }
        (banner.view as ViewGroup).getChildAt(0).performClick()
        TestHost.awaitUntil { "clicked" in bannerEvents.recorder.events }
        assertEquals(listOf("loaded", "impression", "clicked"), bannerEvents.recorder.events)
        assertEquals(1.5f, bannerEvents.impression!!.ecpm)
        assertEquals("fyber", bannerEvents.impression!!.networkName)

        // Fyber's NO_FILL on the higher instance: the waterfall goes on to the next one, which fills
        val fallbackEvents = Recorder()
        Interstitial.create(activity, "fallback").apply { setListener(fallbackEvents) }.load()
        TestHost.awaitUntil { "loaded" in fallbackEvents.events }
        val instances = fallbackEvents.loadResult!!.instances
        assertEquals(listOf("fallback-nofill-spot", "fallback-fill-spot"), instances.map { it.information.id })
        assertEquals("NO_FILL", ((instances[0] as InstanceResult.Failure).error as InstanceError.LoadFailed).errorName)
        assertEquals(3.0f, (instances[1] as InstanceResult.Success).information.ecpm)

        fun notified(event: String) = backend.received("xmediator/waterfall/$event").map { it.get("placement_id").asString }.toSet()
        TestHost.awaitUntil {
            notified("impression") == setOf("interstitial", "rewarded", "banner") &&
                notified("click") == setOf("interstitial", "banner") && notified("earned-reward") == setOf("rewarded")
        }
    }
}
