/*
 * Runs the Unity proxy layer end to end under Robolectric. A backend answers the init call, the
 * SDK is started through XMediatorSdkProxy, and an interstitial is loaded and shown through
 * InterstitialProxy. A second placement is expected to fail with no fill. Each recorder keeps the
 * callbacks it got and the threads they came on, so the test checks both the order of events and
 * that all callbacks arrive on one named background thread.
 */
package com.drabenex.android.xmediator.unityproxy

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.InitResultDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.InstanceDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.MediationResultDto
import com.drabenex.android.xmediator.unityproxy.dto.NetworkInitResultDto
import com.drabenex.android.xmediator.unityproxy.dto.PrebidResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.drabenex.android.xmediator.unityproxy.initialize.UnityMediationCallback
import com.drabenex.android.xmediator.unityproxy.initialize.XMediatorSdkProxy
import com.drabenex.android.xmediator.unityproxy.interstitial.InterstitialProxy
import com.drabenex.android.xmediator.unityproxy.interstitial.UnityInterstitialListener
import com.drabenex.xmediator.core.api.UNITY
import com.drabenex.xmediator.testing.TestHost
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Plays Unity's part: each callback is recorded with the thread it came on. */
private class UnityInterstitialRecorder : UnityInterstitialListener {
    /**
     * Copy-on-write, so the test can read the list in awaitUntil while callbacks add to it without
     * a concurrent modification error.
     */
    val events: MutableList<String> = CopyOnWriteArrayList()
    /**
     * A set: a single element at the end means every recorded callback came on the same thread.
     */
    val threads: MutableSet<String> = CopyOnWriteArraySet()
    var loadResult: LoadResultDto? = null
    var loadError: LoadErrorDto? = null
    var impression: ImpressionDataDto? = null

    /**
     * The thread is added before the event, so once awaitUntil sees an event, its thread is
     * already in the set.
     */
    private fun record(event: String) {
        threads += Thread.currentThread().name
        events += event
    }

    /**
     * Not recorded, so prebid results never appear in the expected event list.
     */
    override fun onPrebiddingFinished(results: Array<PrebidResultDto>) = Unit

    /**
     * loadResult is set just after "loaded" is added. The test reads it only after "dismissed",
     * which comes later on the same thread, so it is set by then.
     */
    override fun onLoaded(loadResult: LoadResultDto) = record("loaded").also { this.loadResult = loadResult }

    override fun onFailedToLoad(loadError: LoadErrorDto, loadResult: LoadResultDto?) =
        record("failedToLoad").also { this.loadError = loadError }

    override fun onFailedToShow(showError: ShowErrorDto) = record("failedToShow")

    override fun onShowed() = record("showed")

    /**
     * As with loadResult, impression is read only after later events were recorded, so it is set
     * by then.
     */
    override fun onImpression(impressionData: ImpressionDataDto) = record("impression").also { impression = impressionData }

    override fun onClicked() = record("clicked")

    override fun onDismissed() = record("dismissed")
}

@RunWith(RobolectricTestRunner::class)
class UnityProxyTest {

    /**
     * Exercises init, mediation result, interstitial load, show, impression and dismiss, then a no
     * fill, all through the proxies.
     */
    @Test
    fun unityStartsTheSdkAndLoadsAndShowsAnInterstitialThroughTheProxies() {
        // Two placements on the unity partner: interstitial-1 with instance u1 at eCPM 2.5, and
        // empty with instance u2, which the test expects to end in a no fill.
        val backend = TestHost.startBackend(
            """{"partners": [{"name": "unity", "classname": "$UNITY", "params": {"game_id": "1234"}}],
                "placements": {
                  "interstitial-1": {"instances": [{"id": "u1", "name": "unity", "classname": "$UNITY", "params": {"placement_id": "video"}, "ecpm": 2.5}]},
                  "empty": {"instances": [{"id": "u2", "name": "unity", "classname": "$UNITY", "params": {"placement_id": "nofill-video"}, "ecpm": 1.0}]}}}"""
        )
        val activity = TestHost.activity()
        val initResults = CopyOnWriteArrayList<InitResultDto>()
        val mediationResults = CopyOnWriteArrayList<MediationResultDto>()
        val callbackThreads = CopyOnWriteArraySet<String>()

        // Starts with user id user-1, test off and verbose on. Both callbacks add their thread to
        // the same set.
        XMediatorSdkProxy.initialize(
            activity, "org-app",
            InitSettingsDto(UserPropertiesDto("user-1"), null, null, "unity-1.0", test = false, verbose = true),
            object : UnityInitCallback {
                override fun onInitCompleted(initResult: InitResultDto) {
                    callbackThreads += Thread.currentThread().name
                    initResults += initResult
                }
            },
            object : UnityMediationCallback {
                override fun onMediationCompleted(mediationResult: MediationResultDto) {
                    callbackThreads += Thread.currentThread().name
                    mediationResults += mediationResult
                }
            },
        )
        // Only the mediation result is awaited; initResults.single() below then requires the one
        // init result to have arrived too.
        TestHost.awaitUntil { mediationResults.isNotEmpty() }

        assertEquals(InitResultDto.RESULT_SUCCESS, initResults.single().result)
        val unity = mediationResults.single().networks.single()
        assertEquals("unity", unity.name)
        assertEquals(NetworkInitResultDto.RESULT_SUCCESS, unity.result)
        // Init and mediation callbacks must both come on the named background thread, not the test
        // thread.
        assertEquals(setOf(BACKGROUND_THREAD), callbackThreads)
        // The user id given in the settings must reach the init request under
        // user_properties.user_id.
        val initRequest = backend.received("xmediator/init").single()
        assertEquals("user-1", initRequest.getAsJsonObject("user_properties").get("user_id").asString)

        val recorder = UnityInterstitialRecorder()
        // create returns an id that load and show then take instead of an ad object.
        val instanceId = InterstitialProxy.create(activity, "interstitial-1", false, true, recorder)
        InterstitialProxy.load(instanceId, null)
        TestHost.awaitUntil { "loaded" in recorder.events }
        InterstitialProxy.show(instanceId, activity)
        TestHost.awaitUntil { "impression" in recorder.events }
        // Advances the test clock 1 s before waiting for the dismiss.
        TestHost.advanceBy(1_000)
        TestHost.awaitUntil { "dismissed" in recorder.events }

        // The exact list: showed comes before impression, and no click or failedToShow occurred.
        assertEquals(listOf("loaded", "showed", "impression", "dismissed"), recorder.events)
        assertEquals(setOf(BACKGROUND_THREAD), recorder.threads)
        val loaded = recorder.loadResult!!.instances.single()
        assertEquals("u1", loaded.id)
        assertEquals(InstanceDto.RESULT_SUCCESS, loaded.result)
        // The impression carries the instance's backend eCPM of 2.5 as a Float.
        assertEquals(2.5f, recorder.impression!!.ecpm)
        assertEquals("unity", recorder.impression!!.networkName)
        assertEquals("interstitial-1", recorder.impression!!.placementId)
        // The impression is also reported to the backend, asynchronously, so the request is
        // awaited rather than checked at once.
        TestHost.awaitUntil { backend.received("xmediator/waterfall/impression").isNotEmpty() }

        val empty = UnityInterstitialRecorder()
        // A fresh recorder, so the first ad's events do not mix into this one.
        InterstitialProxy.load(InterstitialProxy.create(activity, "empty", false, true, empty), null)
        TestHost.awaitUntil { "failedToLoad" in empty.events }
        assertEquals(LoadErrorDto.TYPE_NO_FILL, empty.loadError!!.type)
    }

    private companion object {
        /**
         * The name that callbackThreads and recorder.threads must match exactly.
         */
        const val BACKGROUND_THREAD = "XMediator-Unity-Callbacks"
    }
}
