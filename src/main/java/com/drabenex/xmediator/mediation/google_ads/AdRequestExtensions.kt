package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.os.Bundle
import com.drabenex.xmediator.mediation.google_ads.domain.entities.Consent
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import java.lang.ref.WeakReference

private const val ECONOMIC_AREA_EEA = "eea"

/**
 * Google reads consent from its own adapter's extras: "npa" asks for non-personalised ads (no consent given in the
 * EEA), "rdp" restricts data processing (CCPA do-not-sell). Child-directed treatment goes app-wide (setCOPPA).
 * The activity is not needed for that.
 */
internal fun AdManagerAdRequest.Builder.addConsent(
    activityRef: WeakReference<out Activity?>,
    consent: Consent
): AdManagerAdRequest.Builder {
    val extras = Bundle()
    if (consent.economicArea == ECONOMIC_AREA_EEA && consent.hasUserConsent != true) {
        extras.putString("npa", "1")
    }
    if (consent.ccpa == true) {
        extras.putInt("rdp", 1)
    }
    return addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
}

internal fun AdManagerAdRequest.Builder.addCustomTargeting(customTargeting: Map<String, String>?): AdManagerAdRequest.Builder =
    apply { customTargeting?.forEach { (key, value) -> addCustomTargeting(key, value) } }
