package com.drabenex.xmediator.mediation.google_ads.domain.entities

/**
 * What one Google load needs. contentUrl, instanceId, uuid, neighboringContentUrls, maxAdContentRating and
 * collapsible are carried for the loads that have them; no load reads them yet.
 */
data class GoogleLoadParams(
    val adunitId: String,
    val isTest: Boolean,
    val customTargeting: Map<String, String>?,
    val contentUrl: String?,
    val partnerName: String?,
    val instanceId: String?,
    val uuid: String?,
    val neighboringContentUrls: List<String>?,
    val consent: Consent,
    val mediationName: String,
    val blockDescendantsFocusability: Boolean,
    val maxAdContentRating: String?,
    val collapsible: Boolean,
)
