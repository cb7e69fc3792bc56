/*
 * Parses the per-placement load configuration, with its consent flags, from the parameter map. A
 * null result tells the factories to fail with an invalid configuration.
 */
package com.drabenex.xmediator.mediation.vungle.entities

class VungleLoadParams(
    val placementId: String,
    val adMarkup: String?,
    val test: Boolean,
    val verbose: Boolean,
    val consent: Consent
) {
    companion object {
        fun createFrom(params: Map<String, Any>): VungleLoadParams? {
            val placementId = params["placement_id"] as? String
            // Both flags arrive as strings. "true" in any letter case gives true, and any other
            // text, a non-string value or a missing key gives false.
            val test = (params["test"] as? String)?.toBoolean() ?: false
            val verbose = (params["verbose"] as? String)?.toBoolean() ?: false
            val adMarkup = params["ad_markup"] as? String
            val consent = Consent.createFrom(params)
            return when {
                // A placement id that is null, empty or only whitespace rejects the whole map.
                // ad_markup may be absent.
                placementId.isNullOrBlank() -> null
                else -> VungleLoadParams(
                    placementId,
                    adMarkup,
                    test,
                    verbose,
                    consent
                )
            }
        }
    }
}
