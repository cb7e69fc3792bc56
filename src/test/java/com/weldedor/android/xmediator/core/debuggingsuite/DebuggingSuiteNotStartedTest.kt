/*
 * Checks that the debugging suite can be opened before the SDK is started. The test only builds an
 * Activity and opens the suite, with no backend and no initialize call. The suite's menu and its
 * integration report must then say the SDK is not initialized. Screens are not launched by
 * Robolectric, so each started intent is built into its Activity by startScreen, and tap chains a
 * click to the screen that the click opens.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.testing.TestHost
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.report.view.IntegrationReportActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebuggingSuiteNotStartedTest {

    @Test
    fun beforeTheStartTheSuiteOpensAndSaysTheSdkIsNotInitialized() {
        // No start happens here, and each test class runs in its own JVM, so the SDK has never
        // been initialized.
        val activity = TestHost.activity()
        XMediatorAds.openDebuggingSuite(activity)

        // Robolectric only records the intent that openDebuggingSuite started, and the test reads
        // it back.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DebuggingSuiteActivity::class.java.name, intent.component!!.className)
        val menu = intent.startScreen()
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.sdk_not_initialized_label).visibility)
        assertEquals(View.GONE, menu.findViewById<View>(R.id.selected_network_view).visibility)

        val report = menu.tap(R.id.integration_report_button)
        // The test waits for the report to fill in its error message before reading it.
        TestHost.awaitUntil { report.findViewById<View>(R.id.sdk_integrations_error_message).visibility == View.VISIBLE }
        assertEquals(IntegrationReportActivity::class.java, report.javaClass)
        assertEquals("The SDK is not initialized.", report.text(R.id.sdk_integrations_error_message))
        // "N/D" stands in for the app key when there has been no start.
        assertEquals("N/D", report.text(R.id.app_key))
        assertEquals(View.GONE, report.findViewById<View>(R.id.x3m_missing_integrations_view).visibility)
    }
}

/** Builds the activity the intent names, as the system would start it. */
@Suppress("UNCHECKED_CAST")
private fun Intent.startScreen(): Activity =
    Robolectric.buildActivity(Class.forName(component!!.className) as Class<Activity>, this).setup().get()

/** Taps a view of the screen and builds the screen that the tap started. */
private fun Activity.tap(viewId: Int): Activity {
    // The click must start an Activity; its intent is then taken and built.
    findViewById<View>(viewId).performClick()
    return shadowOf(this).nextStartedActivity.startScreen()
}

/**
 * Reads a TextView's text as a String for comparison.
 */
private fun Activity.text(viewId: Int): String = findViewById<TextView>(viewId).text.toString()
