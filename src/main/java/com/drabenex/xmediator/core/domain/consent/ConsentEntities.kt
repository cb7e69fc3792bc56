package com.drabenex.xmediator.core.domain.consent

/**
 * The economic area of the user (for instance "eea"), as the backend reports it.
 */
data class EconomicArea(val value: String) {
    override fun toString(): String = value
}

interface CMPEnrichedConsentRepository {
    suspend fun get(): CMPEnrichedConsent
}

/**
 * The consent a client bidder gets.
 */
data class ConsentConfiguration(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
)

fun CMPEnrichedConsent.toConsentConfiguration() = ConsentConfiguration(
    hasUserConsent = consentInformation.hasUserConsent,
    doNotSell = consentInformation.doNotSell,
    isChildDirected = consentInformation.isChildDirected,
    economicArea = economicArea?.value,
)
