/*
 * Holds one waterfall adapter entry as Gson reads it from JSON under the keys named in the
 * SerializedName annotations, and toConfiguration turns it into the domain
 * WaterfallAdapterConfiguration.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.google.gson.annotations.SerializedName

internal data class WaterfallAdapterConfigurationDTO(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("classname")
    val classname: String,
    @SerializedName("params")
    val params: Map<String, Any>,
    @SerializedName("ecpm")
    val ecpm: Float,
    @SerializedName("timeout")
    val timeout: Long,
    @SerializedName("confidence")
    val confidence: Int,
    @SerializedName("notify_params")
    val notifyParams: Map<String, Any>?,
    @SerializedName("mode")
    val mode: String?
) {
    /**
     * Copies each field across unchanged except two. The timeout is read as milliseconds, so 1500
     * becomes a Duration of 1.5 seconds. A mode that is null, empty or only whitespace falls back
     * to MEDIATION, and any other text goes to PartnerMode.parse.
     */
    fun toConfiguration(): WaterfallAdapterConfiguration {
        return WaterfallAdapterConfiguration(
            id = id,
            name = name,
            classname = classname,
            params = params,
            ecpm = ecpm,
            timeout = Duration.fromMilliseconds(timeout),
            confidence = confidence,
            notifyParams = notifyParams,
            mode = if (mode.isNullOrBlank()) PartnerMode.MEDIATION else PartnerMode.parse(mode)
        )
    }
}
