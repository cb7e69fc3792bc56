/*
 * Covers three rewarded outcomes in one run. A filled rewarded ad emits earnedReward between
 * impression and dismissed, and its reward reaches the backend's earned-reward endpoint. A
 * placement whose only instance uses the "nofill-video" placement id ends in LoadError.NoFill. A
 * show on an ad that was never loaded reports ShowError.NotRequested.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.testing.Recorder
import com.drabenex.xmediator.testing.TestHost
import com.drabenex.xmediator.testing.startSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardedTest {

    @Test
    fun aRewardedAdRewardsTheUserAndAnEmptyOrUnloadedAdFails() {
        val (backend, activity) = TestHost.startSdk(
            """{"partners": [{"name": "unity", "classname": "$UNITY", "params": {"game_id": "1234"}}],
                "placements": {
                  "rewarded-1": {"instances": [{"id": "u1", "name": "unity", "classname": "$UNITY", "params": {"placement_id": "rewardedVideo"}, "ecpm": 4.0}]},
                  "empty": {"instances": [{"id": "u2", "name": "unity", "classname": "$UNITY", "params": {"placement_id": "nofill-video"}, "ecpm": 3.0}]}}}"""
        )
        val recorder = Recorder()
        val rewarded = Rewarded.create(activity, "rewarded-1").apply { setListener(recorder) }
        rewarded.load()
        TestHost.awaitUntil { "loaded" in recorder.events }
        rewarded.show(activity)
        TestHost.awaitUntil { "impression" in recorder.events }
        TestHost.advanceBy(1_000)
        TestHost.awaitUntil { "dismissed" in recorder.events }
        // Unlike an interstitial, "earnedReward" sits between "impression" and "dismissed".
        assertEquals(listOf("loaded", "showed", "impression", "earnedReward", "dismissed"), recorder.events)
        TestHost.awaitUntil { backend.received("xmediator/waterfall/earned-reward").isNotEmpty() }

        val empty = Recorder()
        // The "empty" placement has a single instance, so its no-fill leaves nothing to fall back
        // to and the whole load fails.
        Rewarded.create(activity, "empty").apply { setListener(empty) }.load()
        TestHost.awaitUntil { "failedToLoad" in empty.events }
        assertEquals(LoadError.NoFill, empty.loadError)

        val unloaded = Recorder()
        // An Interstitial for the rewarded placement id is shown without load(). The error is
        // asserted without waiting, so the test relies on show() reporting it before it returns.
        Interstitial.create(activity, "rewarded-1").apply { setListener(unloaded) }.show(activity)
        assertEquals(ShowError.NotRequested, unloaded.showError)
    }
}
