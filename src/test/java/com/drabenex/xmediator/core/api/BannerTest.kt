/*
 * Checks that a banner placed in the activity's layout loads the unity network's view, reports its
 * impression and sends an impression request to the backend. BannerRecorder collects each listener
 * callback as a named event plus its payload; BannerRefreshTest in the same package uses it too.
 */
package com.drabenex.xmediator.core.api

import android.view.ViewGroup
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.testing.TestHost
import com.drabenex.xmediator.testing.startSdk
import com.unity3d.services.banners.BannerView
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Not private, so other tests in the package can use it. Its event list is copy-on-write, so
 * reading it while callbacks add to it does not throw.
 */
class BannerRecorder : Banner.Listener {
    val events: MutableList<String> = CopyOnWriteArrayList()
    var loadError: LoadError? = null
    var loadResult: LoadResult? = null
    var impression: ImpressionData? = null

    /**
     * The payload is stored before the event, so once awaitUntil sees "loaded", loadResult is
     * already set.
     */
    override fun onLoaded(loadResult: LoadResult) {
        this.loadResult = loadResult
        events += "loaded"
    }

    /**
     * Stored before the event for the same reason as loadResult.
     */
    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
        this.loadError = loadError
        events += "failedToLoad"
    }

    override fun onImpression(impressionData: ImpressionData) {
        impression = impressionData
        events += "impression"
    }

    override fun onClicked() {
        events += "clicked"
    }
}

@RunWith(RobolectricTestRunner::class)
class BannerTest {

    @Test
    fun aBannerInTheLayoutLoadsTheNetworksViewAndReportsItsImpression() {
        val (backend, activity) = TestHost.startSdk(
            """{"partners": [{"name": "unity", "classname": "$UNITY", "params": {"game_id": "1234"}}],
                "placements": {"banner-1": {"instances": [
                  {"id": "u1", "name": "unity", "classname": "$UNITY", "params": {"placement_id": "banner"}, "ecpm": 1.5}]}}}"""
        )
        val recorder = BannerRecorder()
        val banner = Banner.create(activity, "banner-1", Banner.Size.Phone)
        banner.listener = recorder
        // The banner view is in the layout before load is called.
        activity.setContentView(banner.view)

        banner.load()
        TestHost.awaitUntil { "loaded" in recorder.events }
        // Advances the test clock 100 ms before waiting for the impression.
        TestHost.advanceBy(100)
        TestHost.awaitUntil { "impression" in recorder.events }

        // Exactly loaded then impression: no failure or click in between.
        assertEquals(listOf("loaded", "impression"), recorder.events)
        // The banner's view is a ViewGroup whose first child must be Unity's BannerView, so the
        // network's view was put into it.
        assertTrue((banner.view as ViewGroup).getChildAt(0) is BannerView)
        // The impression request reaches the backend asynchronously, so it is awaited.
        TestHost.awaitUntil { backend.received("xmediator/waterfall/impression").isNotEmpty() }
    }
}
