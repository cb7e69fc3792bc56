package com.drabenex.xmediator.mediation.chartboost

import android.view.ViewGroup
import com.chartboost.sdk.ads.Banner as ChartboostBanner
import com.chartboost.sdk.ads.FullscreenAd
import com.chartboost.sdk.events.CacheError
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

private const val CHARTBOOST = "com.drabenex.xmediator.mediation.chartboost.XMediatorChartboostMediationNetwork"

@RunWith(RobolectricTestRunner::class)
class ChartboostTest {

    private fun instance(id: String, location: String, ecpm: Double) =
        """{"id": "$id", "name": "chartboost", "classname": "$CHARTBOOST", "params": {"ad_location": "$location"}, "ecpm": $ecpm}"""

    @Test
    fun theStartInitialisesChartboostWhichServesEachFormatAndANoFillGoesOnToTheNextInstance() {
        val backend = TestHost.startBackend(
            """{"partners": [{"name": "chartboost", "classname": "$CHARTBOOST", "params": {"app_id": "app-1", "app_signature": "signature-1"}}],
                "placements": {
                  "interstitial-1": {"instances": [${instance("empty", "nofill-location", 9.0)}, ${instance("a1", "inter-location", 2.5)}]},
                  "rewarded-1": {"instances": [${instance("a2", "rewarded-location", 4.0)}]},
                  "banner-1": {"instances": [${instance("a3", "banner-location", 1.5)}]}}}"""
        )
        val activity = TestHost.activity()
        var started: MediationResult? = null
        XMediatorSdk.initialize(activity, "org-app", InitSettings(verbose = true), {}, { started = it })
        TestHost.awaitUntil(60_000) { started != null }
        assertEquals(listOf(NetworkInitResult.Success("chartboost")), started!!.networks)

        // The no-fill instance above fails with Chartboost's NO_AD_FOUND and the waterfall goes on to the next one
        val interstitial = Recorder()
        Interstitial.create(activity, "interstitial-1").apply {
            setListener(interstitial)
            load()
            TestHost.awaitUntil { "loaded" in interstitial.events }
            val (noFill, filled) = interstitial.loadResult!!.instances
            assertEquals("empty", noFill.information.id)
            assertEquals(InstanceError.LoadFailed(errorName = CacheError.Code.NO_AD_FOUND.name), (noFill as InstanceResult.Failure).error)
            assertEquals("a1", (filled as InstanceResult.Success).information.id)
            show(activity)
        }
        TestHost.awaitUntil { "impression" in interstitial.events }
        FullscreenAd.getShowing()!!.click()
        TestHost.advanceBy(FullscreenAd.DISPLAY_MILLIS)
        TestHost.awaitUntil { "dismissed" in interstitial.events }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertEquals(2.5f, interstitial.impression!!.ecpm)
        assertEquals("chartboost", interstitial.impression!!.networkName)

        val rewarded = Recorder()
        Rewarded.create(activity, "rewarded-1").apply {
            setListener(rewarded)
            load()
            TestHost.awaitUntil { "loaded" in rewarded.events }
            show(activity)
        }
        TestHost.awaitUntil { "impression" in rewarded.events }
        FullscreenAd.getShowing()!!.click()
        TestHost.advanceBy(FullscreenAd.DISPLAY_MILLIS)
        TestHost.awaitUntil { "dismissed" in rewarded.events }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "earnedReward", "dismissed"), rewarded.events)
        assertEquals(4.0f, rewarded.impression!!.ecpm)
        assertEquals("chartboost", rewarded.impression!!.networkName)

        val bannerEvents = BannerRecorder()
        val banner = Banner.create(activity, "banner-1", Banner.Size.Phone).apply { listener = bannerEvents }
        activity.setContentView(banner.view)
        banner.load()
        TestHost.awaitUntil { "loaded" in bannerEvents.events }
        TestHost.advanceBy(100)
        TestHost.awaitUntil { "impression" in bannerEvents.events }
        ((banner.view as ViewGroup).getChildAt(0) as ChartboostBanner).performClick()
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
            mapOf("interstitial-1" to ("chartboost" to 2.5f), "rewarded-1" to ("chartboost" to 4.0f), "banner-1" to ("chartboost" to 1.5f)),
            impressions,
        )
    }
}
