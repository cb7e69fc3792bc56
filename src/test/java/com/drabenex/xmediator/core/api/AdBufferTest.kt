/*
 * Checks ad buffering. The config lists interstitial-1 in the buffer with size 1 and lazy_load
 * false, so starting the SDK alone sends one waterfall request. A load through the public
 * Interstitial API then gets an ad with the instance's 2.5 eCPM, and the buffer refills, which
 * shows as a second waterfall request.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.testing.Recorder
import com.drabenex.xmediator.testing.TestHost
import com.drabenex.xmediator.testing.startSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdBufferTest {

    @Test
    fun theStartPreloadsTheBufferedPlacementAndALoadTakesTheBufferedAd() {
        val (backend, activity) = TestHost.startSdk(
            """{"partners": [{"name": "unity", "classname": "$UNITY", "params": {"game_id": "1234"}}],
                "buffering": {"placements": [{"placement_id": "interstitial-1", "ad_type": "interstitial", "size": 1, "lazy_load": false, "priority": 1}],
                              "retry": {"initial_delay": 1000, "base": 2, "limit": 3}},
                "placements": {"interstitial-1": {"instances": [
                  {"id": "u1", "name": "unity", "classname": "$UNITY", "params": {"placement_id": "video"}, "ecpm": 2.5}]}}}"""
        )
        // Counted on each call, since requests keep arriving while the test waits.
        fun waterfallRequests() = backend.received("xmediator/waterfall").size
        // One request before any load call: the buffer filled at start.
        TestHost.awaitUntil { waterfallRequests() == 1 }

        val recorder = Recorder()
        Interstitial.create(activity, "interstitial-1").apply { setListener(recorder) }.load()
        TestHost.awaitUntil { "loaded" in recorder.events }

        assertEquals(2.5f, recorder.loadResult!!.instances.single().information.ecpm)
        // Taking the ad empties the buffer of size 1, so it requests a waterfall again.
        TestHost.awaitUntil { waterfallRequests() == 2 }
    }
}
