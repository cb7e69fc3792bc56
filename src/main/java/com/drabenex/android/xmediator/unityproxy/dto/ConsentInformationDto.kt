/*
 * Carries three optional consent flags and converts them into the core ConsentInformation.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ConsentInformation

class ConsentInformationDto(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?
) {
    /**
     * Null flags pass through unchanged, so an unset value stays unset rather than becoming false.
     */
    internal fun toConsentInformation() =
        ConsentInformation(
            hasUserConsent = hasUserConsent,
            doNotSell = doNotSell,
            isChildDirected = isChildDirected
        )
}
