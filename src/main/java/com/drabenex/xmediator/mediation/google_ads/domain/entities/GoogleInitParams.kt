package com.drabenex.xmediator.mediation.google_ads.domain.entities

private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
private const val KEY_IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"
private const val KEY_ECONOMIC_AREA = "com_drabenex_xmediator_economic_area"
private const val KEY_INITIALIZE_ADAPTERS = "initialize_mediation_adapters"

/**
 * What the Google Mobile Ads start needs: the consent and whether Google's own mediation adapters start too
 * (they do not unless the partner's params say so).
 */
class GoogleInitParams(
    val consent: Consent,
    val initializeAdapters: Boolean,
) {

    companion object {
        fun createFrom(params: Map<String, Any>): GoogleInitParams = GoogleInitParams(
            consent = Consent(
                hasUserConsent = params[KEY_HAS_USER_CONSENT] as? Boolean,
                ccpa = params[KEY_DO_NOT_SELL] as? Boolean,
                isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean,
                economicArea = params[KEY_ECONOMIC_AREA] as? String,
                isUnderAgeOfConsent = false,
            ),
            initializeAdapters = params[KEY_INITIALIZE_ADAPTERS]?.toString().toBoolean(),
        )
    }
}
