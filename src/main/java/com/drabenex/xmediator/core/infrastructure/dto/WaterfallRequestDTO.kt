/*
 * Builds the JSON body of a waterfall request from a domain WaterfallRequest. The companion
 * factory turns each nested domain value into its DTO and copies plain values as they are. The
 * SerializedName annotations set the snake_case JSON keys apart from the Kotlin property names.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.google.gson.annotations.SerializedName

/**
 * Only device, appStatus and placementSize are nullable; every other field must be non-null.
 */
internal data class WaterfallRequestDTO(
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("app")
    val app: AppInfoDto,
    @SerializedName("sdk")
    val sdk: SdkInfoDto,
    @SerializedName("placement_id")
    val placementId: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("test")
    val test: Boolean,
    @SerializedName("verbose")
    val verbose: Boolean,
    @SerializedName("stats")
    val stats: Map<String, Any>,
    @SerializedName("prebids")
    val prebids: List<PrebidDTO>,
    @SerializedName("device")
    val device: DeviceDTO?,
    @SerializedName("app_status")
    val appStatus: AppStatusDTO?,
    @SerializedName("placement_size")
    val placementSize: PlacementSizeDTO?,
    @SerializedName("user_properties")
    val userProperties: Map<String, Any>,
    @SerializedName("custom_event_properties")
    val customProperties: Map<String, Any>,
    @SerializedName("consent")
    val consentInformation: ConsentInformationDto,
) {
    companion object {

        /**
         * Inside with, each local val's initializer still reads the receiver property of the same
         * name, because a local is not in scope in its own initializer.
         */
        fun from(waterfallRequest: WaterfallRequest): WaterfallRequestDTO = with(waterfallRequest) {
            val appInfo = appDetails.toAppInfoDto()
            val sdkInfo = appDetails.toSdkInfoDto()
            val type = type.value
            val prebids = toPrebidDTOs(bidResults)
            val device = DeviceDTO.from(device)
            val appStatus = AppStatusDTO.from(appStatus)
            // Null when bannerSize is null; otherwise a 320x50 banner gives PlacementSizeDTO(320,
            // 50).
            val placementSize =
                bannerSize?.let { PlacementSizeDTO(width = it.width, height = bannerSize.height) }
            val userProperties = UserPropertiesDto.from(userProperties)
            val customProperties = CustomEventPropertiesDto.from(customProperties)
            val consentInformation = ConsentInformationDto.from(consent)

            // Arguments are positional, so swapping sessionId, placementId and type, or test and
            // verbose, would still compile.
            WaterfallRequestDTO(
                sessionId,
                appInfo,
                sdkInfo,
                placementId,
                type,
                test,
                verbose,
                stats,
                prebids,
                device,
                appStatus,
                placementSize,
                userProperties,
                customProperties,
                consentInformation,
            )
        }
    }
}
