/*
 * Starts a backend and closes it at once, then checks that initialize calls its init callback
 * once, with InitResult.Error.RequestFailed.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.testing.TestHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartFailureTest {

    @Test
    fun aBackendThatIsDownFailsTheStart() {
        // The backend is closed before initialize runs, so the init request has nothing to reach.
        TestHost.startBackend("{}").close()
        val initResults = mutableListOf<InitResult>()

        XMediatorSdk.initialize(TestHost.activity(), "org-app", InitSettings(), { initResults += it })
        TestHost.awaitUntil { initResults.isNotEmpty() }

        assertEquals(listOf<InitResult>(InitResult.Error.RequestFailed), initResults)
    }
}
