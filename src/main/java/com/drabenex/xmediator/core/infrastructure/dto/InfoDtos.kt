/*
 * Converts domain values into Gson request DTOs for the backend: app and SDK details, app
 * visibility, user and custom properties, placement size, per-instance results and show details.
 * It also turns instance errors and tracking events into the string codes the JSON carries. Bid
 * results are flattened into one list of PrebidDTO. JSON keys come from @SerializedName, so
 * renaming a Kotlin property leaves the wire format unchanged.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.tracking.Event
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.infrastructure.api.NotifierApi
import com.google.gson.annotations.SerializedName

internal data class AppInfoDto(
    @SerializedName("app_key") val appKey: String,
    @SerializedName("bundle_id") val bundleId: String,
    @SerializedName("version") val version: String,
)

internal data class SdkInfoDto(
    @SerializedName("platform") val platform: String,
    @SerializedName("version") val version: String,
    @SerializedName("client_version") val clientVersion: String?,
    @SerializedName("adapters") val adapters: Map<String, String>?,
)

/**
 * The app version goes into AppInfoDto.version; the SDK version goes into SdkInfoDto instead.
 */
internal fun AppDetails.toAppInfoDto() = AppInfoDto(appKey, bundleId, appVersion)

internal fun AppDetails.toSdkInfoDto() = SdkInfoDto(platform, sdkVersion, clientVersion, adapterVersions)

internal data class AppStatusDTO(@SerializedName("visibility") val visibility: String) {
    companion object {
        fun from(appStatus: AppStatus) = AppStatusDTO(appStatus.visibility)
    }
}

internal object UserPropertiesDto {
    /**
     * Gives {"user_id": id} when a user id is set and an empty map when it is null, so the key is
     * left out rather than sent as null.
     */
    fun from(userProperties: UserProperties): Map<String, Any> =
        userProperties.userId?.let { mapOf("user_id" to it) }.orEmpty()
}

internal object CustomEventPropertiesDto {
    fun from(customProperties: CustomProperties): Map<String, Any> = customProperties.values
}

internal data class PlacementSizeDTO(
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int,
)

internal data class InstanceResultDto(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("classname") val classname: String,
    @SerializedName("ecpm") val ecpm: Float,
    @SerializedName("result") val result: String,
    @SerializedName("latency") val latency: Long?,
    @SerializedName("error") val error: String?,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>?,
)

/**
 * Builds one DTO per result, in order; the result kind decides the result code, latency and error.
 * For example, a Failure after 1.5 s with Timeout gives ("failure", 1500, "timeout"), while Unused
 * sends null for both latency and error.
 */
internal fun List<InternalInstanceResult>.toDto(): List<InstanceResultDto> = map { result ->
    val information = result.information
    val (type, latency, error) = when (result) {
        is InternalInstanceResult.Success -> Triple("success", result.latency.inWholeMilliseconds, null)
        is InternalInstanceResult.Failure -> Triple("failure", result.latency.inWholeMilliseconds, result.error.trackableError())
        is InternalInstanceResult.Unused -> Triple("unused", null, null)
    }
    InstanceResultDto(information.id, information.name, information.classname, information.ecpm, type, latency, error, information.notifyParams)
}

internal data class ShowDetailsDto(
    @SerializedName("time_to_show") val timeToShow: Long,
    @SerializedName("time_to_close") val timeToClose: Long?,
    @SerializedName("show_error") val showError: String?,
)

/**
 * Only the error's message is sent; a null showError gives a null show_error.
 */
internal fun ShowDetails.toDto() = ShowDetailsDto(timeToShow, timeToClose, showError?.message)

/**
 * Has no else branch, so any new InstanceError subtype fails to compile until it gets a code here.
 */
internal fun InstanceError.trackableError(): String = when (this) {
    InstanceError.UnsupportedType -> "unsupported_type"
    InstanceError.ReinitializationUnsupported -> "reinitialization_unsupported"
    InstanceError.InvalidClassname -> "invalid_classname"
    is InstanceError.LoadFailed -> "load_failed"
    InstanceError.InitializationFailed -> "initialization_failed"
    InstanceError.Unexpected -> "unexpected"
    InstanceError.InitTimeout -> "init_timeout"
    InstanceError.Timeout -> "timeout"
    is InstanceError.InvalidConfiguration -> "invalid_configuration"
    is InstanceError.Skipped -> "skipped_${reason}"
}

/**
 * Maps each event to its NotifierApi constant; like trackableError, there is no else branch, so a
 * new Event must be added here.
 */
internal fun Event.eventName(): String = when (this) {
    Event.Click -> NotifierApi.CLICK
    Event.Closed -> NotifierApi.CLOSED
    Event.EarnedReward -> NotifierApi.EARNED_REWARD
    Event.Impression -> NotifierApi.IMPRESSION
    Event.ImpressionError -> NotifierApi.IMPRESSION_ERROR
    Event.MatchedRequest -> NotifierApi.MATCHED_REQUEST
    Event.UnmatchedRequest -> NotifierApi.UNMATCHED_REQUEST
}

/**
 * Server bids come first, then client bids, each group in its original order.
 */
internal fun toPrebidDTOs(bidResults: BidResult): List<PrebidDTO> =
    bidResults.serverBidResults.map { PrebidDTO.from(it) } + bidResults.clientBidResults.map { PrebidDTO.from(it) }
