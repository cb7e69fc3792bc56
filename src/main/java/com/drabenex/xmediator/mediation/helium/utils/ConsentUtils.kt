/*
 * Pushes the non-null fields of a Consent to the Chartboost Mediation SDK, skipping the setter for
 * each null field, and copies the core ConsentConfiguration into a Consent.
 */
package com.drabenex.xmediator.mediation.helium.utils

import com.chartboost.heliumsdk.HeliumSdk
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.mediation.helium.entities.Consent

// Passes the known consent values to the Chartboost Mediation SDK
fun configConsent(consent: Consent) {
    consent.hasUserConsent?.let { HeliumSdk.setUserHasGivenConsent(it) }
    // Inverted: doNotSell true sends CCPA consent false.
    consent.doNotSell?.let { HeliumSdk.setCCPAConsent(!it) }
    consent.isChildDirected?.let { HeliumSdk.setSubjectToCoppa(it) }
}

fun ConsentConfiguration.toConsent(): Consent = Consent(hasUserConsent, doNotSell, isChildDirected)
