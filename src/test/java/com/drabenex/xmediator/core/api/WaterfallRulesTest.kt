/*
 * Exercises three waterfall rules on one started SDK. A placement with fast_impression_instances
 * loads from the fast list first, then shows the better basic instance once the full waterfall is
 * matched. A placement whose fast instance is also first in the basic list keeps it, and that
 * fill's eCPM shows up in the next request's stats. A circuit breaker with threshold 0 opens after
 * one failed request, and the cached waterfall then answers without a new request.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.testing.Recorder
import com.drabenex.xmediator.testing.TestHost
import com.drabenex.xmediator.testing.startSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WaterfallRulesTest {

    /**
     * The ecpm is written unquoted, so it is a JSON number.
     */
    private fun unity(id: String, placementId: String, ecpm: Double) =
        """{"id": "$id", "name": "unity", "classname": "$UNITY", "params": {"placement_id": "$placementId"}, "ecpm": $ecpm}"""

    @Test
    fun aBetterBasicInstanceReplacesTheFastOneAndAnOpenCircuitServesTheCachedWaterfall() {
        val (backend, activity) = TestHost.startSdk(
            """{"partners": [{"name": "unity", "classname": "$UNITY", "params": {"game_id": "1234"}}],
                "remote_config": {"circuit_breaker": {"error_count_threshold": 0, "error_codes": [404], "open_circuit_time": 600000}},
                "placements": {
                  "cached": {"instances": [${unity("c1", "video", 2.0)}]},
                  "fast": {"fast_impression_instances": [${unity("f1", "fast-video", 1.0)}],
                           "instances": [${unity("b1", "basic-video", 3.0)}, ${unity("f1", "fast-video", 1.0)}]},
                  "kept": {"fast_impression_instances": [${unity("k1", "kept-video", 3.0)}],
                           "instances": [${unity("k1", "kept-video", 3.0)}, ${unity("k2", "other-video", 1.0)}]}}}"""
        )
        // Loads once, waits for the first listener event, whether loaded or failed, and destroys
        // the ad before returning the recorder.
        fun load(placementId: String) = Recorder().also { recorder ->
            val interstitial = Interstitial.create(activity, placementId).apply { setListener(recorder) }
            interstitial.load()
            TestHost.awaitUntil { recorder.events.isNotEmpty() }
            interstitial.destroy()
        }
        // Counts the waterfall requests for one placement among all the requests the backend
        // received.
        fun requests(placementId: String) = backend.received("xmediator/waterfall").count { it.get("placement_id").asString == placementId }

        // Fast first impression: the fast instance fills at once; the basic pass then finds a better one to show
        val fast = Recorder()
        val interstitial = Interstitial.create(activity, "fast").apply { setListener(fast) }
        interstitial.load()
        TestHost.awaitUntil { "loaded" in fast.events }
        // At load time only f1 (ecpm 1.0) has filled, so the load result holds exactly one
        // success, priced 1.0.
        assertEquals(1.0f, fast.loadResult!!.instances.single { it is InstanceResult.Success }.information.ecpm)
        // Show waits until the basic pass has sent its matched request for "fast", so the better
        // instance is already known.
        TestHost.awaitUntil { backend.received("xmediator/waterfall/matched-request").any { it.get("placement_id").asString == "fast" } }
        interstitial.show(activity)
        TestHost.awaitUntil { "impression" in fast.events }
        // 3.0 is b1's ecpm, higher than f1's 1.0, so the basic pass's instance replaced the fast
        // one for the impression.
        assertEquals(3.0f, fast.impression!!.ecpm)

        // The basic pass keeps the fast instance when it comes first; its fill counts in the placement's stats
        val kept = Interstitial.create(activity, "kept").apply { setListener(Recorder()) }
        kept.load()
        TestHost.awaitUntil { backend.received("xmediator/waterfall/matched-request").any { it.get("placement_id").asString == "kept" } }
        kept.destroy()
        // The second load sends a new waterfall request, which carries the stats from the first
        // load's fill.
        assertEquals("loaded", load("kept").events.single())
        val keptStats = backend.received("xmediator/waterfall").last { it.get("placement_id").asString == "kept" }.getAsJsonObject("stats")
        // cpm_last equals k1's ecpm of 3.0, counted from the fill of the first load.
        assertEquals(3.0, keptStats.get("cpm_last").asDouble, 0.0)

        // The circuit breaker: the first answer is cached; an error opens the circuit; then the cache answers
        assertEquals("loaded", load("cached").events.single())
        // With the placement removed from the backend config, the next waterfall request is
        // asserted to fail, and with error_count_threshold 0 that single error opens the circuit.
        backend.config.getAsJsonObject("placements").remove("cached")
        val failed = load("cached")
        assertTrue(failed.loadError is LoadError.RequestFailed)
        // With the circuit open the load still fills, yet the request count stays at 2 (the first
        // and the failed one), so the cache gave the answer.
        assertEquals("loaded", load("cached").events.single())
        assertEquals(2, requests("cached"))
        // The matched request served from the cache marks itself with cached_waterfall in
        // notify_params.
        TestHost.awaitUntil {
            backend.received("xmediator/waterfall/matched-request")
                .any { it.get("placement_id").asString == "cached" && it.getAsJsonObject("notify_params").has("cached_waterfall") }
        }
    }
}
