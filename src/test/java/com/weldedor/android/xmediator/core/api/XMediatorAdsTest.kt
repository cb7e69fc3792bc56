package com.weldedor.android.xmediator.core.api

import android.content.res.Resources
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.InitResultDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.UNITY
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.testing.TestHost
import com.unity3d.services.banners.BannerView
import com.weldedor.android.xmediator.unityproxy.XMediatorAdsProxy
import com.weldedor.android.xmediator.unityproxy.banner.BannerAdsProxy
import com.weldedor.android.xmediator.unityproxy.banner.UnityBannerAdsListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Records the placement-keyed events of XMediatorAds and of the Unity banner bridge as "event:placementId". */
private class Events : InterstitialAds.Listener, RewardedAds.Listener, BannerAds.Listener, UnityBannerAdsListener {
    /**
     * Every entry is "event:placementId". The XMediatorAds callbacks add plain names, and the
     * bridge callbacks add names prefixed with "unity".
     */
    val list: MutableList<String> = CopyOnWriteArrayList()
    /**
     * Keeps only the last impression of each placement.
     */
    val impressions = ConcurrentHashMap<String, ImpressionData>()
    /**
     * The name of the thread that ran each bridge callback, recorded so the test can check that
     * they all share one thread.
     */
    val unityThreads: MutableList<String> = CopyOnWriteArrayList()
    /**
     * Keeps the entries that end in ":" plus the id and strips them to the event name. For
     * example, "loaded:banner-2" gives "loaded" for "banner-2", while "loaded:banner-1" is not
     * matched.
     */
    fun of(placementId: String) = list.filter { it.endsWith(":$placementId") }.map { it.substringBefore(':') }
    /**
     * The XMediatorAds and bridge overloads of onLoaded, onFailedToLoad and onImpression differ
     * only by their LoadResult/LoadResultDto, LoadError/LoadErrorDto and
     * ImpressionData/ImpressionDataDto parameter types.
     */
    override fun onLoaded(placementId: String, loadResult: LoadResult) { list += "loaded:$placementId" }
    override fun onFailedToLoad(placementId: String, loadError: LoadError, loadResult: LoadResult?) { list += "failedToLoad:$placementId" }
    override fun onShowed(placementId: String) { list += "showed:$placementId" }
    override fun onFailedToShow(placementId: String, showError: ShowError) { list += "failedToShow:$placementId" }
    override fun onDismissed(placementId: String) { list += "dismissed:$placementId" }
    override fun onClicked(placementId: String) { list += "clicked:$placementId" }
    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        impressions[placementId] = impressionData
        list += "impression:$placementId"
    }
    override fun onEarnedReward(placementId: String) { list += "earnedReward:$placementId" }
    // Unity's banner listener: the DTO events, on the bridge's background thread
    override fun onLoaded(placementId: String, loadResult: LoadResultDto) = unity("unityLoaded:$placementId")
    override fun onFailedToLoad(placementId: String, loadError: LoadErrorDto, loadResult: LoadResultDto?) =
        unity("unityFailedToLoad:$placementId")
    override fun onImpression(placementId: String, impressionData: ImpressionDataDto) = unity("unityImpression:$placementId")
    /**
     * The thread is recorded before the event, so once a test sees the event, its thread is
     * already in unityThreads.
     */
    private fun unity(event: String) {
        unityThreads += Thread.currentThread().name
        list += event
    }
}

/**
 * XMediatorAds started as a Unity game starts it (XMediatorAdsProxy.startWith, one start per JVM), then its
 * placement-keyed interstitial, rewarded and banner ads, and the Unity banner bridge over them.
 */
@RunWith(RobolectricTestRunner::class)
class XMediatorAdsTest {

    /**
     * Builds one entry of the placements map with a single Unity instance. For example,
     * placement("banner-1", "banner", 1.5f) gives "banner-1" an instance "banner-1-u" on the Unity
     * placement "banner" with eCPM 1.5.
     */
    private fun placement(id: String, unityPlacement: String, ecpm: Float) =
        """"$id": {"instances": [{"id": "$id-u", "name": "unity", "classname": "$UNITY", "params": {"placement_id": "$unityPlacement"}, "ecpm": $ecpm}]}"""

    @Test
    fun placementKeyedAdsLoadShowAndReloadAndUnityPlacesItsBanner() {
        // One Unity partner and four placements. Both banners use the Unity placement "banner",
        // but at different eCPMs.
        val backend = TestHost.startBackend(
            """{"partners": [{"name": "unity", "classname": "$UNITY", "params": {"game_id": "1234"}}],
                "placements": {${placement("interstitial-1", "video", 2.5f)}, ${placement("rewarded-1", "rewardedVideo", 4.0f)},
                  ${placement("banner-1", "banner", 1.5f)}, ${placement("banner-2", "banner", 1.0f)}}}"""
        )
        val activity = TestHost.activity()
        val initResults = CopyOnWriteArrayList<InitResultDto>()
        XMediatorAdsProxy.startWith(
            activity, "org-app", InitSettingsDto(null, null, null, null, test = false, verbose = true),
            object : UnityInitCallback {
                override fun onInitCompleted(initResult: InitResultDto) { initResults += initResult }
            },
        )
        TestHost.awaitUntil { initResults.isNotEmpty() }
        // Nothing below is loaded until the start has called back with success.
        assertEquals(InitResultDto.RESULT_SUCCESS, initResults.single().result)

        val events = Events()
        // The same Events object listens to all three ad types, so its single list holds every
        // placement's events.
        XMediatorAds.interstitial.addListener(events)
        XMediatorAds.rewarded.addListener(events)
        XMediatorAds.banner.addListener(events)
        // Counts the waterfall requests that the backend received for one placement.
        fun requests(placementId: String) =
            backend.received("xmediator/waterfall").count { it.get("placement_id").asString == placementId }

        // Fullscreen: shown with the start's activity, then the next ad of the placement loads by itself
        XMediatorAds.interstitial.load("interstitial-1")
        TestHost.awaitUntil { "loaded" in events.of("interstitial-1") }
        assertTrue(XMediatorAds.interstitial.isReady("interstitial-1"))
        XMediatorAds.interstitial.show("interstitial-1")
        TestHost.awaitUntil { "impression" in events.of("interstitial-1") }
        // Moves the main looper's clock on so that what the shown ad scheduled can run. Here that
        // leads to dismissed and then to the automatic reload.
        TestHost.advanceBy(1_000)
        TestHost.awaitUntil { events.of("interstitial-1").count { it == "loaded" } == 2 }
        assertEquals(listOf("loaded", "showed", "impression", "dismissed", "loaded"), events.of("interstitial-1"))
        assertTrue(XMediatorAds.interstitial.isReady("interstitial-1"))
        assertEquals(2.5f, events.impressions.getValue("interstitial-1").ecpm)
        assertEquals("unity", events.impressions.getValue("interstitial-1").networkName)
        // Two requests: the explicit load and the reload that followed the dismiss.
        assertEquals(2, requests("interstitial-1"))

        XMediatorAds.rewarded.load("rewarded-1")
        TestHost.awaitUntil { "loaded" in events.of("rewarded-1") }
        assertTrue(XMediatorAds.rewarded.isReady("rewarded-1"))
        // Unlike the interstitial above, the rewarded show is given the Activity explicitly.
        XMediatorAds.rewarded.show("rewarded-1", activity)
        TestHost.awaitUntil { "impression" in events.of("rewarded-1") }
        // A second show while the ad is on screen (a double tap) is refused and leaves the showing ad alone
        XMediatorAds.rewarded.show("rewarded-1", activity)
        TestHost.awaitUntil { "failedToShow" in events.of("rewarded-1") }
        TestHost.advanceBy(1_000)
        TestHost.awaitUntil { events.of("rewarded-1").count { it == "loaded" } == 2 }
        // The refused show adds failedToShow between impression and earnedReward, and the ad still
        // ends with its reward, dismiss and reload.
        assertEquals(
            listOf("loaded", "showed", "impression", "failedToShow", "earnedReward", "dismissed", "loaded"), events.of("rewarded-1"),
        )
        assertEquals(4.0f, events.impressions.getValue("rewarded-1").ecpm)
        // The reward notification reaches the backend on its own schedule, so the test waits for
        // it instead of asserting it at once.
        TestHost.awaitUntil { backend.received("xmediator/waterfall/earned-reward").isNotEmpty() }

        XMediatorAds.banner.create("banner-1", Banner.Size.Phone)
        XMediatorAds.banner.load("banner-1")
        TestHost.awaitUntil { "loaded" in events.of("banner-1") }
        // The view that XMediatorAds holds for the banner wraps Unity's BannerView as its first
        // child.
        assertTrue((XMediatorAds.banner.getView("banner-1") as ViewGroup).getChildAt(0) is BannerView)

        // Unity's banner: created hidden at the bottom of the Activity's content, loaded, shown, then moved to x/y
        BannerAdsProxy.addListener(events)
        BannerAdsProxy.create(activity, "banner-2", 0, 1)
        BannerAdsProxy.load("banner-2")
        // Waits on the bridge's DTO event rather than the XMediatorAds "loaded", which is also
        // recorded for this placement.
        TestHost.awaitUntil { "unityLoaded" in events.of("banner-2") }
        val view = XMediatorAds.banner.getView("banner-2")!!
        // After load the view is attached but stays GONE until show.
        assertEquals(View.GONE, view.visibility)
        BannerAdsProxy.show("banner-2")
        // Advances the clock, as showBanner does, before the on-screen impression arrives.
        TestHost.advanceBy(100)
        TestHost.awaitUntil { "unityImpression" in events.of("banner-2") }
        assertEquals(View.VISIBLE, view.visibility)
        assertSame(activity.findViewById<ViewGroup>(android.R.id.content), view.parent)
        assertEquals(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM, (view.layoutParams as FrameLayout.LayoutParams).gravity)
        assertTrue((view as ViewGroup).getChildAt(0) is BannerView)
        BannerAdsProxy.setPosition("banner-2", 10, 20)
        // Setting a position replaces the bottom-centred gravity with top-left gravity.
        TestHost.awaitUntil { (view.layoutParams as FrameLayout.LayoutParams).gravity == (Gravity.TOP or Gravity.LEFT) }
        val density = Resources.getSystem().displayMetrics.density
        // The y value is converted from dp to pixels. For example, with a density of 2.0, 20
        // becomes a topMargin of 40.
        assertEquals((20 * density).toInt(), (view.layoutParams as FrameLayout.LayoutParams).topMargin)
        // Every bridge callback ran on this one named thread, never on the main looper.
        assertEquals(setOf("XMediator-Unity-Callbacks"), events.unityThreads.toSet())
    }
}
