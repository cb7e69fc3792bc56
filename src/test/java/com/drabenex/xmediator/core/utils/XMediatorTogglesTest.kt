/*
 * Checks that the server toggle set drives two flags in opposite senses.
 * "xmediator_tracking_disabled" turns trackingEnabled off, and "xmediator_health_tracking_enabled"
 * turns health tracking on. An empty set brings back tracking on and health tracking off.
 */
package com.drabenex.xmediator.core.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XMediatorTogglesTest {

    @Test
    fun serverTogglesSwitchFeaturesOnAndOff() {
        XMediatorToggles.setToggles(setOf("xmediator_tracking_disabled", "xmediator_health_tracking_enabled"))
        assertFalse(XMediatorToggles.trackingEnabled)
        assertTrue(XMediatorToggles.getHealthTrackingEnabled())
        // An empty set clears both effects, so each setToggles replaces the whole set instead of
        // adding to it.
        XMediatorToggles.setToggles(emptySet())
        assertTrue(XMediatorToggles.trackingEnabled)
        assertFalse(XMediatorToggles.getHealthTrackingEnabled())
    }
}
