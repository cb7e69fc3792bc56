/*
 * Defines the JSON body of an error report sent through Retrofit, with Gson writing each property
 * under the key given in its SerializedName annotation.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import com.drabenex.xmediator.core.infrastructure.dto.AppInfoDto
import com.drabenex.xmediator.core.infrastructure.dto.AppStatusDTO
import com.drabenex.xmediator.core.infrastructure.dto.ConsentInformationDto
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDTO
import com.drabenex.xmediator.core.infrastructure.dto.SdkInfoDto
import com.google.gson.annotations.SerializedName

/**
 * Only appStatus and device may be null. The consentInformation property is written under the key
 * "consent", so renaming the Kotlin property leaves the wire format unchanged.
 */
internal class ErrorReportDto(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("app") val app: AppInfoDto,
    @SerializedName("sdk") val sdk: SdkInfoDto,
    @SerializedName("app_status") val appStatus: AppStatusDTO?,
    @SerializedName("user_properties") val userProperties: Map<String, Any>,
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("device") val device: DeviceDTO?,
    @SerializedName("error_details") val errorDetails: ErrorDetailsDto,
    @SerializedName("consent") val consentInformation: ConsentInformationDto
)
