package com.drabenex.xmediator.mediation.applovin

import android.view.ViewGroup
import com.applovin.adview.AppLovinAdView
import com.applovin.impl.sdk.AppLovinAdImpl
import com.applovin.sdk.AppLovinErrorCodes
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.BannerRecorder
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
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val APPLOVIN = "com.drabenex.xmediator.mediation.applovin.XMediatorAppLovinMediationNetwork"

@RunWith(RobolectricTestRunner::class)
class AppLovinTest {

    private fun instance(id: String, zoneId: String, ecpm: Double) =
        """{"id": "$id", "name": "applovin", "classname": "$APPLOVIN", "params": {"zone_id": "$zoneId"}, "ecpm": $ecpm}"""

    @Test
    fun theStartInitialisesAppLovinWhichServesEachFormatAndANoFillGoesOnToTheNextInstance() {
        val backend = TestHost.startBackend(
            """{"partners": [{"name": "applovin", "classname": "$APPLOVIN", "params": {"sdk_key": "sdk-key-1"}}],
                "placements": {
                  "interstitial-1": {"instances": [${instance("empty", "nofill-zone", 9.0)}, ${instance("a1", "inter-zone", 2.5)}]},
                  "rewarded-1": {"instances": [${instance("a2", "rewarded-zone", 4.0)}]},
                  "banner-1": {"instances": [${instance("a3", "banner-zone", 1.5)}]}}}"""
        )
        val activity = TestHost.activity()
        var started: MediationResult? = null
        XMediatorSdk.initialize(activity, "org-app", InitSettings(verbose = true), {}, { started = it })
        TestHost.awaitUntil(60_000) { started != null }
        assertEquals(listOf(NetworkInitResult.Success("applovin")), started!!.networks)

        // The no-fill instance above fails with AppLovin's NO_FILL and the waterfall goes on to the next one
        val interstitial = Recorder()
        Interstitial.create(activity, "interstitial-1").apply {
            setListener(interstitial)
            load()
            TestHost.awaitUntil { "loaded" in interstitial.events }
            val (noFill, filled) = interstitial.loadResult!!.instances
            assertEquals("empty", noFill.information.id)
            assertEquals(InstanceError.LoadFailed(AppLovinErrorCodes.NO_FILL), (noFill as InstanceResult.Failure).error)
            assertEquals("a1", (filled as InstanceResult.Success).information.id)
            show(activity)
        }
        TestHost.awaitUntil { "impression" in interstitial.events }
        AppLovinAdImpl.getShowing()!!.click()
        TestHost.advanceBy(AppLovinAdImpl.DISPLAY_MILLIS)
        TestHost.awaitUntil { "dismissed" in interstitial.events }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertEquals(2.5f, interstitial.impression!!.ecpm)
        assertEquals("applovin", interstitial.impression!!.networkName)

        val rewarded = Recorder()
        Rewarded.create(activity, "rewarded-1").apply {
            setListener(rewarded)
            load()
            TestHost.awaitUntil { "loaded" in rewarded.events }
            show(activity)
        }
        TestHost.awaitUntil { "impression" in rewarded.events }
        AppLovinAdImpl.getShowing()!!.click()
        TestHost.advanceBy(AppLovinAdImpl.DISPLAY_MILLIS)
        TestHost.awaitUntil { "dismissed" in rewarded.events }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "earnedReward", "dismissed"), rewarded.events)
        assertEquals(4.0f, rewarded.impression!!.ecpm)
        assertEquals("applovin", rewarded.impression!!.networkName)

        val bannerEvents = BannerRecorder()
        val banner = Banner.create(activity, "banner-1", Banner.Size.Phone).apply { listener = bannerEvents }
        activity.setContentView(banner.view)
        banner.load()
        TestHost.awaitUntil { "loaded" in bannerEvents.events }
        TestHost.advanceBy(100)
        TestHost.awaitUntil { "impression" in bannerEvents.events }
        ((banner.view as ViewGroup).getChildAt(0) as AppLovinAdView).performClick()
        TestHost.awaitUntil { "clicked" in bannerEvents.events }
        assertEquals(listOf("loaded", "impression", "clicked"), bannerEvents.events)

        // The backend was told of each impression with the eCPM of the instance that filled, each click and the reward
        TestHost.awaitUntil {
            backend.received("xmediator/waterfall/impression").size == 3 && backend.received("xmediator/waterfall/click").size == 3 &&
                backend.received("xmediator/waterfall/earned-reward").size == 1
        }
        val impressions = backend.received("xmediator/waterfall/impression").associate { body ->
            val winner = body.getAsJsonArray("waterfall_result").map { it.asJsonObject }.single { it.get("result").asString == "success" }
            body.get("placement_id").asString to (winner.get("name").asString to winner.get("ecpm").asFloat)
        }
        assertEquals(
            mapOf("interstitial-1" to ("applovin" to 2.5f), "rewarded-1" to ("applovin" to 4.0f), "banner-1" to ("applovin" to 1.5f)),
            impressions,
        )
    }
}
