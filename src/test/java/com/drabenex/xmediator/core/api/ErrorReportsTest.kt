/*
 * Checks two error-report paths end to end. A report saved to the file repository before the start
 * is posted to the backend's error-report endpoint and is then removed from the repository. An
 * exception handed to the default uncaught-exception handler, with a top frame in a partner's
 * class, is stored as a crash attributed to that partner. The repository must be empty before the
 * crash is raised, so that findAll().single() sees only the crash.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.core.StandardClockTimeProvider
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.FileErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.testing.TestHost
import com.drabenex.xmediator.testing.startSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ErrorReportsTest {

    @Test
    fun theStartPostsStoredReportsAndACrashInAPartnersCodeIsStored() {
        // Built over the same application context as the SDK, so the test can see what the SDK
        // stores and removes.
        val reports = FileErrorReportsRepository(RuntimeEnvironment.getApplication(), StandardClockTimeProvider())
        // Saved before startSdk, so the report already exists when the start runs and posts it.
        reports.save(ErrorReport("report-1", "anr", null, 1_700_000_000, "unity", "ANR", 12, "com.unity3d.ads.UnityAds.show", emptySet()))

        val (backend, _) = TestHost.startSdk("""{"partners": [{"name": "unity", "classname": "$UNITY", "params": {"game_id": "1234"}}]}""")
        TestHost.awaitUntil { backend.received("xmediator/error-report").isNotEmpty() }
        val details = backend.received("xmediator/error-report").single().getAsJsonObject("error_details")
        assertEquals("report-1", details.get("id").asString)
        assertEquals("unity", details.get("component").asString)
        // Waiting until the repository is empty is what lets single() below find only the crash.
        TestHost.awaitUntil { reports.findAll().isEmpty() }

        val crash = IllegalStateException("boom").apply {
            // The one frame names a class under com.unity3d.ads, and the assertion below expects
            // that to map the crash to the "unity" component, the same component as the saved
            // report.
            stackTrace = arrayOf(StackTraceElement("com.unity3d.ads.UnityAds", "show", "UnityAds.java", 10))
        }
        // The handler is called directly instead of throwing, so the test thread goes on; the !!
        // relies on the started SDK having set a default handler.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        val stored = reports.findAll().single()
        assertEquals("crash" to "unity", stored.type to stored.component)
    }
}
