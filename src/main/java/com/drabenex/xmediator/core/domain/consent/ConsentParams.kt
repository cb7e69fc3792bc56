package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * Adds the consent to a network's params, under the keys the adapters read; unknown values are left out.
 */
fun Map<String, Any?>.putConsent(consent: CMPEnrichedConsent): Map<String, Any> =
    (this + mapOf(
        "com_drabenex_xmediator_has_user_consent" to consent.consentInformation.hasUserConsent,
        "com_drabenex_xmediator_do_not_sell" to consent.consentInformation.doNotSell,
        "com_weldedor_xmediator_is_child_directed" to consent.consentInformation.isChildDirected,
        "com_drabenex_xmediator_economic_area" to consent.economicArea?.value,
    )).filterNotNullValues()

fun InitPartner.addConsentInformation(consent: CMPEnrichedConsent): InitPartner =
    copy(params = params.putConsent(consent))

// The active toggles meant for the adapters ("adapter_...") reach them as params
fun Map<String, Any>.putAdapterToggles(): Map<String, Any> =
    this + XMediatorToggles.getAll().filter { it.startsWith("adapter_") }.associateWith { true }

@Suppress("UNCHECKED_CAST")
private fun Map<String, Any?>.filterNotNullValues(): Map<String, Any> = filterValues { it != null } as Map<String, Any>
