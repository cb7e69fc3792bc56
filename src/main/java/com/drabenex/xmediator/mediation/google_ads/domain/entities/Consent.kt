package com.drabenex.xmediator.mediation.google_ads.domain.entities

// ccpa: the user asked not to sell their data
data class Consent(
    val hasUserConsent: Boolean?,
    val ccpa: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
    val isUnderAgeOfConsent: Boolean,
)
