/*
 * Builds a Consent from a loosely typed params map by reading three fixed keys. A value that is
 * missing or is not a Boolean becomes null instead of failing.
 */
package com.drabenex.xmediator.mediation.helium.entities

private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
private const val KEY_IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"

data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Consent {
            // For example, the String "true" under this key yields null, because as? only accepts
            // a real Boolean.
            val hasUserConsent = params[KEY_HAS_USER_CONSENT] as? Boolean
            val doNotSell = params[KEY_DO_NOT_SELL] as? Boolean
            val isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean
            return Consent(hasUserConsent, doNotSell, isChildDirected)
        }
    }
}
