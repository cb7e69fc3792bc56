package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.infrastructure.AdStringServiceDefault
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import java.lang.ref.WeakReference

// The custom-targeting key under which a biddable ad's request carries the ad string of its format
private const val AD_STRING_KEY = "xm_ad_string"

/**
 * Builds the request a biddable ad loads with: custom targeting, the request agent (mediation name), consent and the
 * ad string of its format.
 */
internal class AdRequestResolver(
    private val adStringService: AdStringServiceDefault,
    private val loadParams: GoogleLoadParams,
    private val activityRef: WeakReference<Activity?>,
) {

    fun resolve(callback: (Either<AdapterLoadError, AdRequest>) -> Unit) {
        val request: AdRequest = AdManagerAdRequest.Builder()
            .addCustomTargeting(loadParams.customTargeting)
            .addCustomTargeting(AD_STRING_KEY, adStringService.adString())
            .setRequestAgent(loadParams.mediationName)
            .addConsent(activityRef, loadParams.consent)
            .build()
        callback(request.success())
    }
}
