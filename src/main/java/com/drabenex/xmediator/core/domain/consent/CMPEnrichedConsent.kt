/*
 * Bundles consent information with an optional consent string, US privacy string and economic
 * area. Every field has a default, so an empty instance is valid.
 */
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation

data class CMPEnrichedConsent(
    val consentInformation: ConsentInformation = ConsentInformation(),
    val consentString: String? = null,
    val usPrivacyString: String? = null,
    val economicArea: EconomicArea? = null,
)
