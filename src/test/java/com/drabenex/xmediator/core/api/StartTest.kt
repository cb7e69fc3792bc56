/*
 * Initialises the SDK against a backend that lists two partners and checks the init result, each
 * partner's network result, and the consent and user properties sent in the init request. Both
 * values are set before initialize so that they appear in that request. A second initialize with a
 * different app key is then refused with ReInit, which comes through the init callback.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.testing.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Only unity is expected to start; the "absent" partner is asserted to give
     * NetworkInitResult.Failure while the overall InitResult stays Success, so one failing partner
     * does not fail the start.
     */
    private val config = """
        {"partners": [
          {"name": "unity", "classname": "com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork", "params": {"game_id": "1234"}},
          {"name": "absent", "classname": "com.drabenex.xmediator.mediation.absent.XMediatorAbsentNetwork", "params": {}}
        ]}
    """

    @Test
    fun startInitialisesEachPartnerTheBackendListsAndRefusesAnotherAppKey() {
        val backend = TestHost.startBackend(config)
        val activity = TestHost.activity()
        val initResults = mutableListOf<InitResult>()
        val mediationResults = mutableListOf<MediationResult>()

        // Both values are read back from the single xmediator/init request below.
        XMediatorSdk.setUserProperties(UserProperties(userId = "user-1"))
        XMediatorSdk.setConsentInformation(ConsentInformation(hasUserConsent = true, doNotSell = false))
        XMediatorSdk.initialize(activity, "org-app", InitSettings(), { initResults += it }, { mediationResults += it })
        // Waiting on the mediation result covers both lists: the init result is asserted to be
        // there already by then.
        TestHost.awaitUntil { mediationResults.isNotEmpty() }

        assertEquals(listOf<InitResult>(InitResult.Success), initResults)
        // associateBy keys each result by network name; if a name appeared twice, only the last
        // result would be kept.
        val networks = mediationResults.single().networks.associateBy { it.name }
        assertTrue(networks.getValue("unity") is NetworkInitResult.Success)
        assertTrue(networks.getValue("absent") is NetworkInitResult.Failure)
        val request = backend.received("xmediator/init").single()
        assertEquals(true, request.getAsJsonObject("consent").get("has_user_consent").asBoolean)
        assertEquals("user-1", request.getAsJsonObject("user_properties").get("user_id").asString)

        // This call passes no mediation callback; only the init callback fires, so initResults
        // grows to 2 with ReInit last.
        XMediatorSdk.initialize(activity, "another-app", InitSettings(), { initResults += it })
        TestHost.awaitUntil { initResults.size == 2 }
        assertEquals(InitResult.Error.ReInit, initResults.last())
    }
}
