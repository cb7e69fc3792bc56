package com.drabenex.xmediator.testing

import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import com.drabenex.xmediator.backend.BackendStandIn
import com.drabenex.xmediator.core.utils.HostSupplier
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Plays the host app's part in the tests: a backend stand-in on this machine, the setting that points the SDK
 * at it, an Activity, and a main looper run until the SDK's callbacks arrive.
 * Each test class runs in a JVM of its own (surefire), since the SDK keeps its state for the whole process.
 */
object TestHost {

    fun startBackend(config: String): BackendStandIn =
        BackendStandIn.fromJson(config).also { System.setProperty(HostSupplier.HOST_PROPERTY, it.url) }

    /** The last Activity's controller, to move it (and so the app) to the background and back. */
    lateinit var activityController: ActivityController<Activity>

    fun activity(): Activity {
        // -Dxmediator.test.logs prints the SDK's logs
        if (System.getProperty("xmediator.test.logs") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        // What Android does at the app's start through the manifest's InitializationProvider, which Robolectric skips
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // A later call replaces this controller, so it always holds the newest Activity.
        activityController = Robolectric.buildActivity(Activity::class.java).setup()
        return activityController.get()
    }

    /** Runs the main looper (the SDK works on it and on background threads) until [condition] holds. */
    fun awaitUntil(timeoutMillis: Long = 30_000, condition: () -> Boolean) {
        // Wall-clock deadline: the paused main looper's clock does not move while this waits.
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting for the SDK")
            // idle() runs only what is due at the looper's current time; posts delayed to a later
            // time need advanceBy.
            shadowOf(Looper.getMainLooper()).idle()
            // Gives the SDK's background threads time to post their results between idles.
            Thread.sleep(5)
        }
    }

    /** Runs the main looper for a while, for what must not happen to have its chance. */
    fun runFor(millis: Long) {
        // Unlike awaitUntil, this never fails; it only lets pending work run.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Moves the main looper's clock on, running what was scheduled for that time. */
    fun advanceBy(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** Starts the SDK against the backend stand-in and waits for every network's initialization. */
fun TestHost.startSdk(config: String, appKey: String = "org-app"): Pair<com.drabenex.xmediator.backend.BackendStandIn, Activity> {
    // The backend starts first, so the host property is set before activity() runs the app's
    // initializers.
    val backend = startBackend(config)
    val activity = activity()
    var started = false
    com.drabenex.xmediator.core.api.XMediatorSdk.initialize(
        activity, appKey, com.drabenex.xmediator.core.api.entities.InitSettings(verbose = true), {}, { started = true },
    )
    awaitUntil { started }
    return backend to activity
}
