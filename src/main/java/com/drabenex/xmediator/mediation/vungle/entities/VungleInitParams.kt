/*
 * Builds Vungle start settings from a params map, returning null when app_id is missing, blank or
 * not a String. Consent is read from the same map in every case.
 */
package com.drabenex.xmediator.mediation.vungle.entities

class VungleInitParams(
    val appId: String,
    val consent: Consent
) {
    companion object {
        fun createFrom(params: Map<String, Any>): VungleInitParams? {
            val appId = params["app_id"] as? String
            val consent = Consent.createFrom(params)
            return when {
                appId.isNullOrBlank() -> null
                else -> VungleInitParams(appId, consent)
            }
        }
    }
}
