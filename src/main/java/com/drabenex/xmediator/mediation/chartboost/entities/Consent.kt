/*
 * Reads optional privacy flags from the mediation params map into a Consent value, which the
 * Chartboost network's updateConsent turns into SDK calls.
 */
package com.drabenex.xmediator.mediation.chartboost.entities

private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
private const val KEY_IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"
private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
private const val KEY_ECONOMIC_AREA = "com_drabenex_xmediator_economic_area"

data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?
) {
    companion object {
        /**
         * The as? Boolean casts turn a flag stored as any other type, such as the string "true",
         * into null, so it is ignored; economicArea instead accepts any value through toString.
         */
        fun createFrom(params: Map<String, Any>) =
            Consent(
                hasUserConsent = params[KEY_HAS_USER_CONSENT] as? Boolean,
                doNotSell = params[KEY_DO_NOT_SELL] as? Boolean,
                isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean,
                economicArea = params[KEY_ECONOMIC_AREA]?.toString()
            )
    }
}
