/*
 * Drives banner autoload timing against the test clock with one backend config of four placements:
 * refreshing and hidden with 30 s auto_refresh, empty and fixed with 0. retry_load has a 5 s
 * initial delay, multiplier 2 and a 20 s cap. The steps share one SDK start and the request
 * counter and must run in order: refresh, pause in the background, retry after a no fill, stop on
 * destroy, the autorefresh v2 toggle, and a banner destroyed while hidden.
 */
package com.drabenex.xmediator.core.api

import android.view.View
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.testing.TestHost
import com.drabenex.xmediator.testing.startSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannerRefreshTest {

    /**
     * One JSON placement entry with a single unity instance at eCPM 1.0, for the given id, unity
     * placement and auto_refresh in ms.
     */
    private fun placement(id: String, unityPlacement: String, autoRefresh: Long) =
        """"$id": {"auto_refresh": $autoRefresh, "instances": [
             {"id": "$id-u", "name": "unity", "classname": "$UNITY", "params": {"placement_id": "$unityPlacement"}, "ecpm": 1.0}]}"""

    @Test
    fun bannersRefreshPauseInTheBackgroundRetryAfterANoFillAndStopWhenDestroyed() {
        val (backend, activity) = TestHost.startSdk(
            """{"partners": [{"name": "unity", "classname": "$UNITY", "params": {"game_id": "1234"}}],
                "retry_load": {"initial_delay": 5000, "multiplier": 2.0, "max_delay": 20000},
                "placements": {${placement("refreshing", "banner", 30_000)}, ${placement("empty", "nofill-banner", 0)},
                  ${placement("fixed", "banner", 0)}, ${placement("hidden", "banner", 30_000)}}}"""
        )
        // Counts waterfall requests whose placement_id matches, so the placements' timers are told
        // apart.
        fun requests(placementId: String) =
            backend.received("xmediator/waterfall").count { it.get("placement_id").asString == placementId }

        val refreshing = Banner.create(activity, "refreshing", Banner.Size.Phone)
        val refreshingEvents = BannerRecorder().also { refreshing.listener = it }
        activity.setContentView(refreshing.view)
        refreshing.load()
        TestHost.awaitUntil { "loaded" in refreshingEvents.events }
        // 30 s is the refreshing placement's auto_refresh, so one more waterfall request and a
        // second loaded follow.
        TestHost.advanceBy(30_000)
        TestHost.awaitUntil { requests("refreshing") == 2 }
        TestHost.awaitUntil { refreshingEvents.events.count { it == "loaded" } == 2 }

        // In the background the autorefresh waits; back in the foreground it goes on
        TestHost.activityController.pause().stop()
        TestHost.advanceBy(1_000)
        // 61 s in all pass while stopped, more than twice the 30 s refresh, yet the count must
        // stay at 2.
        TestHost.advanceBy(60_000)
        TestHost.runFor(2_000)
        assertEquals(2, requests("refreshing"))
        TestHost.activityController.start().resume()
        // After resume, a further 30 s brings the third request.
        TestHost.advanceBy(30_000)
        TestHost.awaitUntil { requests("refreshing") == 3 }

        val empty = Banner.create(activity, "empty", Banner.Size.Phone)
        val emptyEvents = BannerRecorder().also { empty.listener = it }
        empty.load()
        TestHost.awaitUntil { "failedToLoad" in emptyEvents.events }
        assertEquals(LoadError.NoFill, emptyEvents.loadError)
        // 5 s is the retry_load initial delay, so the second request for empty comes after it; a
        // next retry would wait 10 s (5 s × 2).
        TestHost.advanceBy(5_000)
        TestHost.awaitUntil { requests("empty") == 2 }

        refreshing.destroy()
        empty.destroy()
        // Snapshot after destroy; any later request for refreshing would change it.
        val refreshingRequests = requests("refreshing")
        // Two rounds of 60 s, longer than the 30 s refresh and the 10 s next retry, so any timer
        // still alive would have fired.
        TestHost.advanceBy(60_000)
        TestHost.runFor(2_000)
        TestHost.advanceBy(60_000)
        TestHost.runFor(2_000)
        assertEquals(refreshingRequests, requests("refreshing"))
        assertEquals(2, requests("empty"))

        // Autorefresh v2: with no autorefresh, a second fill replaces the ad on screen at once
        XMediatorToggles.setToggles(setOf("banner_autorefresh_v2", "xmediator_allow_banner_disable_autorefresh"))
        val fixed = Banner.create(activity, "fixed", Banner.Size.Phone)
        val fixedEvents = BannerRecorder().also { fixed.listener = it }
        activity.setContentView(fixed.view)
        fixed.load()
        TestHost.awaitUntil { "loaded" in fixedEvents.events }
        // A second load on a banner with auto_refresh 0 is expected to deliver a second loaded.
        fixed.load()
        TestHost.awaitUntil { fixedEvents.events.count { it == "loaded" } == 2 }

        // A banner destroyed while hidden: its autoload timer does not load once the view is shown
        val hidden = Banner.create(activity, "hidden", Banner.Size.Phone)
        val hiddenEvents = BannerRecorder().also { hidden.listener = it }
        // Hidden before it is laid out, so the banner loads while not visible.
        val hiddenView = hidden.view.apply { visibility = View.GONE }
        activity.setContentView(hiddenView)
        hidden.load()
        TestHost.awaitUntil { "loaded" in hiddenEvents.events }
        hidden.destroy()
        // Made visible only after destroy; the expected outcome is no new load and no new request.
        hiddenView.visibility = View.VISIBLE
        TestHost.advanceBy(1_000)
        TestHost.runFor(1_000)
        assertEquals(listOf("loaded"), hiddenEvents.events)
        assertEquals(1, requests("hidden"))
    }
}
