/*
 * Converts a domain InitializationRequest into a payload that Gson serializes under the snake_case
 * keys named in the annotations. The companion factory copies the test and verbose flags as they
 * are and splits appDetails into separate app and sdk objects. It hands device, app status, user
 * properties and consent to each DTO's own from converter.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.google.gson.annotations.SerializedName

/**
 * Kotlin property names differ from the wire keys where the annotation says so; for example,
 * consentInformation is sent as "consent" and placementIds as "placement_ids".
 */
internal data class InitializationRequestDTO(
    @SerializedName("app") val app: AppInfoDto,
    @SerializedName("sdk") val sdk: SdkInfoDto,
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("placement_ids") val placementIds: List<String>?,
    @SerializedName("device") val device: DeviceDTO,
    @SerializedName("app_status") val appStatus: AppStatusDTO,
    @SerializedName("user_properties") val userProperties: Map<String, Any>,
    @SerializedName("consent") val consentInformation: ConsentInformationDto,
) {
    companion object {
        /**
         * placementIds stays null when the request has none; otherwise it is converted to a List.
         */
        fun from(initializationRequest: InitializationRequest): InitializationRequestDTO {
            return InitializationRequestDTO(
                app = initializationRequest.appDetails.toAppInfoDto(),
                sdk = initializationRequest.appDetails.toSdkInfoDto(),
                test = initializationRequest.test,
                verbose = initializationRequest.verbose,
                placementIds = initializationRequest.placementIds?.toList(),
                device = DeviceDTO.from(initializationRequest.device),
                appStatus = AppStatusDTO.from(initializationRequest.appStatus),
                userProperties = UserPropertiesDto.from(initializationRequest.userProperties),
                consentInformation = ConsentInformationDto.from(initializationRequest.consent)
            )
        }
    }
}
