package com.drabenex.xmediator.example

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.drabenex.xmediator.backend.BackendStandIn
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.HostSupplier
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.report.view.IntegrationReportActivity
import java.io.File
import java.io.PrintStream
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Runs the example app under Robolectric (the Android host here) against the backend stand-in: it plays the
 * device's part (the main looper and its clock, and the activities the app starts). Not a test: run it with
 * `mvn -q -Pexample test`.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleLauncher {

    @Test
    fun run() {
        val backend = BackendStandIn.fromJson(File("example/backend.json").readText())
        System.setProperty(HostSupplier.HOST_PROPERTY, backend.url)
        // Of the SDK's own logs, the start's lines: they list each network's initialization
        ShadowLog.stream = object : PrintStream(System.out, true) {
            override fun println(line: String?) {
                if (line?.contains("[INIT]") == true) super.println(line)
            }
        }

        // What Android does at the app's start through the manifest's InitializationProvider, which Robolectric skips
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val suite = Robolectric.buildActivity(DebuggingSuiteActivity::class.java, runUntil { app.nextStartedActivity }).setup().get()
        println("[Host] Opened the debugging suite (${suite.javaClass.simpleName})")

        suite.findViewById<View>(R.id.integration_report_button).performClick()
        val report = Robolectric.buildActivity(IntegrationReportActivity::class.java, runUntil { app.nextStartedActivity }).setup().get()
        runUntil { report.findViewById<TextView>(R.id.app_key).text.takeIf { it.isNotBlank() && it != "N/D" } }
        println("[Host] Opened the integration report: app key ${report.findViewById<TextView>(R.id.app_key).text}")
        backend.close()
    }

    // Runs the main looper, moving its clock on, until the app gives a result
    private fun <T> runUntil(result: () -> T?): T {
        repeat(2_000) {
            result()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        error("The example did not get that far")
    }
}
