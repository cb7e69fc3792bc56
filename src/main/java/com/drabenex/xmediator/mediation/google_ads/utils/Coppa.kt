/*
 * Maps the nullable flag to Google's tag: true and false go to the matching tags, and null goes to
 * unspecified.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

// Child-directed treatment applies app-wide, to every later Google request
internal fun setCOPPA(isChildDirected: Boolean?) {
    val tag = when (isChildDirected) {
        true -> RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
        false -> RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
        null -> RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED
    }
    // Rebuilds the current configuration with only this tag changed, so other settings already
    // made through MobileAds stay in place.
    MobileAds.setRequestConfiguration(
        MobileAds.getRequestConfiguration().toBuilder().setTagForChildDirectedTreatment(tag).build()
    )
}
