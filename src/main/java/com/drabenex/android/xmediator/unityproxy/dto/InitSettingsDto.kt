/*
 * Converts Unity's init settings to InitSettings. Nested DTOs convert only when present, and the
 * placement array becomes a set, so ["a", "b", "a"] yields {"a", "b"}. The flags and the client
 * version pass through.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InitSettings

class InitSettingsDto(
    val userProperties: UserPropertiesDto?,
    val consentInformation: ConsentInformationDto?,
    val placementIds: Array<String>?,
    val clientVersion: String?,
    val test: Boolean,
    val verbose: Boolean
) {
    internal fun toInitSettings() =
        InitSettings(
            userProperties = userProperties?.toUserProperties(),
            consentInformation = consentInformation?.toConsentInformation(),
            placementIds = placementIds?.toSet(),
            clientVersion = clientVersion,
            test = test,
            verbose = verbose
        )
}
