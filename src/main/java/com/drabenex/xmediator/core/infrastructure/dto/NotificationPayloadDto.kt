/*
 * Flattens a tracking NotificationPayload into an object that Gson can serialize, with each
 * field's snake_case JSON key set by @SerializedName. The companion's from function reads the
 * payload's session, app details, load result, user properties, device, show details and consent.
 * It converts each nested part with its own DTO helper or toDto extension. Most waterfall fields
 * come from loadResult, so the load result must be filled in before from is called. The show
 * details and the waterfall position may be null and stay null in the DTO.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.tracking.NotificationPayload
import com.google.gson.annotations.SerializedName

/**
 * Several property names differ from their JSON keys, so the annotation, not the Kotlin name, sets
 * the wire name: for example, waterfall is written as "waterfall_result" and waterfallResultType
 * as "instance_result_type".
 */
internal class NotificationPayloadDto(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("app") val appInfo: AppInfoDto,
    @SerializedName("sdk") val sdkInfo: SdkInfoDto,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("lifecycle_id") val lifecycleId: String,
    @SerializedName("waterfall_id") val waterfallId: String,
    @SerializedName("waterfall_result") val waterfall: List<InstanceResultDto>,
    @SerializedName("waterfall_position") val waterfallPosition: Int?,
    @SerializedName("custom_event_properties") val customEventProperties: Map<String, Any>,
    @SerializedName("user_properties") val userProperties: Map<String, Any>,
    @SerializedName("type") val type: String,
    @SerializedName("device") val device: DeviceDTO,
    @SerializedName("stats") val stats: Map<String, Any>,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>,
    @SerializedName("show_details") val showDetails: ShowDetailsDto?,
    @SerializedName("extra_instances") val extraInstances: List<InstanceResultDto>,
    @SerializedName("extra_instances_type") val extraInstanceType: String,
    @SerializedName("instance_result_type") val waterfallResultType: String,
    @SerializedName("consent") val consentInformation: ConsentInformationDto,
) {
    companion object {
        fun from(notificationPayload: NotificationPayload): NotificationPayloadDto{
            // A null notifyParams becomes an empty map, so the non-null notify_params field always
            // has a value; a load result without notify params is written as an empty JSON object
            // instead of null.
            val notifyParams = notificationPayload.loadResult.notifyParams ?: emptyMap()
            // Show details are optional; the safe call below leaves showDetails null when they are
            // absent.
            val showDetails: ShowDetails? = notificationPayload.showDetails
            return NotificationPayloadDto(
                sessionId = notificationPayload.sessionId,
                appInfo = notificationPayload.appDetails.toAppInfoDto(),
                sdkInfo = notificationPayload.appDetails.toSdkInfoDto(),
                placementId = notificationPayload.placementId,
                lifecycleId = notificationPayload.loadResult.lifecycleId,
                waterfallId = notificationPayload.loadResult.waterfallId,
                waterfall = notificationPayload.loadResult.instances.toDto(),
                waterfallPosition = notificationPayload.loadResult.winnerInstancePosition,
                customEventProperties = CustomEventPropertiesDto.from(notificationPayload.loadResult.customProperties),
                userProperties = UserPropertiesDto.from(notificationPayload.userProperties),
                type = notificationPayload.type.value,
                device = DeviceDTO.from(notificationPayload.device),
                stats = notificationPayload.loadResult.stats,
                notifyParams = notifyParams,
                showDetails = showDetails?.toDto(),
                extraInstances = notificationPayload.loadResult.extraInstances.toDto(),
                extraInstanceType = notificationPayload.loadResult.extraInstanceType.value,
                waterfallResultType = notificationPayload.loadResult.waterfallType.value,
                consentInformation = ConsentInformationDto.from(notificationPayload.consent)
            )
        }
    }
}
