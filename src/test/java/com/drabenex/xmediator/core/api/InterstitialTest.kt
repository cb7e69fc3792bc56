/*
 * Runs one interstitial through load, show and dismissal against a backend configured with a
 * single unity instance. It checks the listener's event order, the impression's eCPM and network
 * name, and that the backend got the matched-request, impression and closed notifications. Each
 * wait must finish before the next step: show runs only after "loaded", and the clock is moved
 * only after "impression".
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.testing.Recorder
import com.drabenex.xmediator.testing.TestHost
import com.drabenex.xmediator.testing.startSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Partner class name shared by the core API tests in this package to build their configs.
 */
const val UNITY = "com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork"

@RunWith(RobolectricTestRunner::class)
class InterstitialTest {

    @Test
    fun anInterstitialLoadsShowsAndIsTracked() {
        val (backend, activity) = TestHost.startSdk(
            """{"partners": [{"name": "unity", "classname": "$UNITY", "params": {"game_id": "1234"}}],
                "placements": {"interstitial-1": {"instances": [
                  {"id": "u1", "name": "unity", "classname": "$UNITY", "params": {"placement_id": "video"}, "ecpm": 2.5}]}}}"""
        )
        val recorder = Recorder()
        val interstitial = Interstitial.create(activity, "interstitial-1")
        interstitial.setListener(recorder)

        interstitial.load()
        TestHost.awaitUntil { "loaded" in recorder.events }
        interstitial.show(activity)
        TestHost.awaitUntil { "impression" in recorder.events }
        // The dismissal waits on simulated time, so the clock is moved forward 1_000 ms before
        // awaiting it.
        TestHost.advanceBy(1_000)
        TestHost.awaitUntil { "dismissed" in recorder.events }

        assertEquals(listOf("loaded", "showed", "impression", "dismissed"), recorder.events)
        // 2.5f is the instance's "ecpm" of 2.5 from the config, carried as a Float into the
        // impression.
        assertEquals(2.5f, recorder.impression!!.ecpm)
        assertEquals("unity", recorder.impression!!.networkName)
        // Backend notifications are awaited rather than asserted at once, because they can arrive
        // after the listener events.
        TestHost.awaitUntil {
            backend.received("xmediator/waterfall/matched-request").isNotEmpty() &&
                backend.received("xmediator/waterfall/impression").isNotEmpty() &&
                backend.received("xmediator/waterfall/closed").isNotEmpty()
        }
    }
}
