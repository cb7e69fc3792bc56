package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.testing.Recorder
import com.drabenex.xmediator.testing.TestHost
import com.drabenex.xmediator.testing.startSdk
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

private const val UNITY = "com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork"
private const val APPLOVIN = "com.drabenex.xmediator.mediation.applovin.XMediatorAppLovinMediationNetwork"
/**
 * A partner whose adapter class is not in the app, so the report lists it as missing.
 */
private const val MISSING = "com.drabenex.xmediator.mediation.facebook.XMediatorFacebookMediationNetwork"

@RunWith(RobolectricTestRunner::class)
class DebuggingSuiteTest {

    // AppLovin is not a partner of the start but its adapter is in the app: unfiltered, its higher eCPM wins
    private val instances = """{"instances": [
        {"id": "u1", "name": "unity", "classname": "$UNITY", "params": {"placement_id": "video"}, "ecpm": 2.0},
        {"id": "a1", "name": "applovin", "classname": "$APPLOVIN", "params": {"sdk_key": "key", "zone_id": "zone"}, "ecpm": 9.0}]}"""

    @Test
    fun theReportListsTheNetworksAndInAppTestingLoadsOnlyTheSelectedOne() {
        // Each phase loads its own placement, so each result comes from a waterfall run under that
        // phase's selection.
        val (_, activity) = TestHost.startSdk(
            """{"partners": [{"name": "unity", "classname": "$UNITY", "params": {"game_id": "1234"}},
                             {"name": "facebook", "classname": "$MISSING", "params": {}}],
                "placements": {"before": $instances, "during": $instances, "after": $instances}}"""
        )
        XMediatorSdk.openDebuggingSuite(activity)
        // Built here rather than through tap, so the controller is kept for the pause and resume
        // below.
        val menuScreen = Robolectric.buildActivity(DebuggingSuiteActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val menu = menuScreen.get()

        // Integration report: the app key, Unity with the versions of the manifest, the missing network
        val report = menu.tap(R.id.integration_report_button)
        val integrated = report.findViewById<LinearLayout>(R.id.sdk_integrations)
        val missing = report.findViewById<LinearLayout>(R.id.adapter_missing_integrations)
        // The app key and the rows arrive asynchronously, so both are awaited before the counts
        // are checked.
        TestHost.awaitUntil { report.text(R.id.app_key) == "org-app" && integrated.childCount > 0 }
        assertEquals(1, integrated.childCount)
        assertEquals(listOf("unity", "4.9.2", "4.9.2.0"),
            listOf(R.id.tv_network_name, R.id.tv_sdk_version, R.id.tv_adapter_version).map { integrated.getChildAt(0).text(it) })
        assertEquals(1, missing.childCount)
        assertEquals("facebook", missing.getChildAt(0).text(R.id.tv_network_name))
        assertEquals(View.VISIBLE, report.findViewById<View>(R.id.x3m_missing_integrations_view).visibility)

        // Only AppLovin is listed. At eCPM 9.0 it ranks above Unity's 2.0 and fills, so Unity's
        // instance stays Unused and is filtered out.
        assertEquals(listOf("applovin" to 9.0f), tried("before"))

        // In-app testing lists the integrated network only; choosing it and confirming closes the screen
        val inApp = menu.tap(R.id.in_app_testing_button)
        val list = inApp.findViewById<ListView>(R.id.networksList)
        TestHost.awaitUntil { list.adapter.count > 0 }
        // A ListView has no child rows until it is measured and laid out, and nothing lays it out
        // here.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        assertEquals(1, list.childCount)
        assertEquals("unity", list.getChildAt(0).text(R.id.name))
        list.getChildAt(0).performClick()
        // Confirms the dialog that the row's click opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestHost.awaitUntil { inApp.isFinishing }

        // Back in the menu, it shows the saved network, and the next waterfall tries only Unity's instance
        menuScreen.pause().resume()
        TestHost.awaitUntil { menu.findViewById<View>(R.id.selected_network_view).visibility == View.VISIBLE }
        assertEquals("Testing network: unity", menu.text(R.id.selected_network_label))
        // With Unity selected, AppLovin is not tried even though its eCPM is higher.
        assertEquals(listOf("unity" to 2.0f), tried("during"))

        // Stopping the test clears the selection: the waterfall has every network again
        menu.findViewById<View>(R.id.stop_test_button).performClick()
        TestHost.awaitUntil { menu.findViewById<View>(R.id.selected_network_view).visibility == View.GONE }
        assertEquals(listOf("applovin" to 9.0f), tried("after"))
    }

    /** Loads an interstitial of the placement: the instances the waterfall tried, with the network that filled. */
    private fun tried(placementId: String): List<Pair<String, Float>> {
        // Each call builds a new Activity through TestHost.activity(), which also replaces
        // TestHost.activityController.
        val recorder = Recorder()
        Interstitial.create(TestHost.activity(), placementId).apply { setListener(recorder) }.load()
        TestHost.awaitUntil { "loaded" in recorder.events || "failedToLoad" in recorder.events }
        // Exactly ["loaded"], so a failed load fails here rather than at loadResult!! below.
        assertEquals(listOf("loaded"), recorder.events)
        // Unused instances are those the waterfall never reached, so what is left is what was
        // tried, ending with the instance that filled.
        return recorder.loadResult!!.instances.filter { it !is InstanceResult.Unused }.map { it.information.name to it.information.ecpm }
    }
}

/** Builds the activity the intent names, as the system would start it. */
@Suppress("UNCHECKED_CAST")
private fun Intent.startScreen(): Activity =
    Robolectric.buildActivity(Class.forName(component!!.className) as Class<Activity>, this).setup().get()

/** Taps a view of the screen and builds the screen that the tap started. */
private fun Activity.tap(viewId: Int): Activity {
    findViewById<View>(viewId).performClick()
    return shadowOf(this).nextStartedActivity.startScreen()
}

/**
 * The search covers only this view's subtree, so a list row gives its own text.
 */
private fun View.text(viewId: Int): String = findViewById<TextView>(viewId).text.toString()

/**
 * Searches the whole window from the decor view, so the same helper serves screens and rows.
 */
private fun Activity.text(viewId: Int): String = window.decorView.text(viewId)
