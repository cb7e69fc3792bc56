package com.drabenex.xmediator.testing

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.backend.BackendStandIn
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.BannerRecorder
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals

/*
 * The steps the network tests share: the start with the mediation callback, a fullscreen ad's and a banner's
 * life through the SDK's own API, and what the backend stand-in was told. The checks stay in the tests.
 */

/** Starts the backend stand-in and the SDK against it; waits for the mediation callback and returns its networks. */
fun TestHost.startNetworks(config: String, timeoutMillis: Long = 30_000): Triple<BackendStandIn, Activity, List<NetworkInitResult>> {
    // Started before the SDK so that the SDK's start finds this config.
    val backend = startBackend(config)
    val activity = activity()
    // Gathers every mediation callback. single() below fails if none or more than one has arrived.
    val started = mutableListOf<MediationResult>()
    XMediatorSdk.initialize(activity, "org-app", InitSettings(verbose = true), {}, { started += it })
    // Waits for the callback itself, not for any network to succeed. Failed starts still come back
    // in the list.
    awaitUntil(timeoutMillis) { started.isNotEmpty() }
    return Triple(backend, activity, started.single().networks)
}

/** Creates an interstitial (or a rewarded ad) of [placement] with a new Recorder, loads it and waits for the outcome. */
fun loadFullscreen(activity: Activity, placement: String, rewarded: Boolean = false): Recorder =
    Recorder().also { load(activity, placement, rewarded, it) }

/**
 * Loads a fullscreen ad as [loadFullscreen] and, once [loaded] had its look, shows it, waits for its impression, clicks
 * it with [click] (if any), lets it play for [playMillis] and waits for its dismiss.
 */
fun showFullscreen(
    activity: Activity, placement: String, rewarded: Boolean = false, playMillis: Long, click: (() -> Unit)? = null,
    loaded: (Recorder) -> Unit = {},
): Recorder {
    // A fresh recorder per ad, so events from earlier ads never mix in.
    val recorder = Recorder()
    val show = load(activity, placement, rewarded, recorder)
    // Runs before show, so checks on the load result see only the load.
    loaded(recorder)
    show()
    // The click comes only after the impression, so it lands on an ad that is on screen.
    TestHost.awaitUntil { "impression" in recorder.events }
    click?.invoke()
    // Moves the clock by the play time so the ad can end and close itself.
    TestHost.advanceBy(playMillis)
    TestHost.awaitUntil { "dismissed" in recorder.events }
    return recorder
}

/**
 * Returns show as a deferred call, so the caller decides when the ad is shown.
 */
private fun load(activity: Activity, placement: String, rewarded: Boolean, recorder: Recorder): () -> Unit {
    val show: () -> Unit = if (rewarded) {
        // The listener is set before load() so that no load event is missed.
        Rewarded.create(activity, placement).apply { setListener(recorder); load() }.let { { it.show(activity) } }
    } else {
        Interstitial.create(activity, placement).apply { setListener(recorder); load() }.let { { it.show(activity) } }
    }
    // Any first event ends the wait, so a failed load returns too. The caller's checks then fail
    // on its events.
    TestHost.awaitUntil { recorder.events.isNotEmpty() }
    return show
}

/**
 * Puts a banner of [placement] in the layout with a new BannerRecorder, loads it and, once [loaded] had its look, waits
 * for its impression on screen, clicks the network's view in it (which must be a [V]) and waits for the click.
 */
inline fun <reified V : View> showBanner(activity: Activity, placement: String, loaded: (BannerRecorder) -> Unit = {}): BannerRecorder {
    val recorder = BannerRecorder()
    val banner = Banner.create(activity, placement, Banner.Size.Phone).apply { listener = recorder }
    // The banner must sit in the content view to be on screen for its impression.
    activity.setContentView(banner.view)
    banner.load()
    TestHost.awaitUntil { "loaded" in recorder.events }
    loaded(recorder)
    // Moves the clock on so that the banner's time on screen can count toward its impression.
    TestHost.advanceBy(100)
    TestHost.awaitUntil { "impression" in recorder.events }
    ((banner.view as ViewGroup).getChildAt(0) as V).performClick()
    // Waits for the click to reach the recorder. The cast above fails if the network's view is not
    // a V.
    TestHost.awaitUntil { "clicked" in recorder.events }
    return recorder
}

fun assertImpression(ecpm: Float, networkName: String, impression: ImpressionData?) {
    // Fails with a null pointer exception if no impression was recorded.
    assertEquals(ecpm, impression!!.ecpm)
    assertEquals(networkName, impression.networkName)
}

/** The id of the waterfall's only instance, which filled. */
fun LoadResult.filledBy() = (instances.single() as InstanceResult.Success).information.id

/** The placements the backend was notified of for [event] ("impression", "click", "earned-reward"). */
fun BackendStandIn.notified(event: String): Set<String> =
    received("xmediator/waterfall/$event").map { it.get("placement_id").asString }.toSet()

/** Waits until the backend was notified of exactly so many impressions, clicks and rewards. */
fun BackendStandIn.awaitNotified(impressions: Int, clicks: Int, rewards: Int) = TestHost.awaitUntil {
    // Counts must match exactly, so extra notices also keep it waiting until the timeout.
    received("xmediator/waterfall/impression").size == impressions && received("xmediator/waterfall/click").size == clicks &&
        received("xmediator/waterfall/earned-reward").size == rewards
}

/** Per placement, the network name and eCPM of the instance that won each impression the backend was notified of. */
fun BackendStandIn.impressionWinners(): Map<String, Pair<String, Float>> = received("xmediator/waterfall/impression").associate { body ->
    val winner = body.getAsJsonArray("waterfall_result").map { it.asJsonObject }.single { it.get("result").asString == "success" }
    // single() fails unless exactly one instance in waterfall_result succeeded. A placement with
    // several impressions keeps only the last one.
    body.get("placement_id").asString to (winner.get("name").asString to winner.get("ecpm").asFloat)
}

/**
 * single() fails if the placement sent none or more than one waterfall request.
 */
private fun BackendStandIn.prebids(placement: String) =
    received("xmediator/waterfall").single { it.get("placement_id").asString == placement }.getAsJsonArray("prebids")

/** The only prebid the waterfall request of [placement] carried, which must be [partner]'s. */
fun BackendStandIn.onlyPrebidOf(placement: String, partner: String): JsonObject =
    prebids(placement).single().asJsonObject.also { assertEquals(partner, it.get("id").asString) }

/** The server-bid token the waterfall request of [placement] carried for [partner]. */
fun BackendStandIn.serverBidToken(placement: String, partner: String): String =
    prebids(placement).map { it.asJsonObject }.single { it.get("id").asString == partner }.getAsJsonObject("params").get("buyer_uid").asString
