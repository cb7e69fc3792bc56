/*
 * Carries a user's consent state as a Gson-serializable object whose JSON keys come from the
 * snake_case @SerializedName values; every field is nullable and defaults to null.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.google.gson.annotations.SerializedName

@Suppress("PropertyName")
class ConsentInformationDto(
    @SerializedName("has_user_consent")
    val hasUserConsent: Boolean? = null,
    @SerializedName("do_not_sell")
    val doNotSell: Boolean? = null,
    @SerializedName("consent_string")
    val consentString: String? = null,
    @SerializedName("us_privacy_string")
    val usPrivacyString: String? = null,
    @SerializedName("is_child_directed")
    val isChildDirected: Boolean? = null
) {
    companion object {
        /**
         * Builds the object from a CMPEnrichedConsent: the two strings come from the enriched
         * consent itself, while hasUserConsent, doNotSell and isChildDirected are read from its
         * nested consentInformation.
         */
        fun from(cmpEnrichedConsent: CMPEnrichedConsent) =
            ConsentInformationDto(
                hasUserConsent = cmpEnrichedConsent.consentInformation.hasUserConsent,
                doNotSell = cmpEnrichedConsent.consentInformation.doNotSell,
                consentString = cmpEnrichedConsent.consentString,
                usPrivacyString = cmpEnrichedConsent.usPrivacyString,
                isChildDirected = cmpEnrichedConsent.consentInformation.isChildDirected
            )
    }
}
