/*
 * Defines Gson response DTOs for waterfall, confidence, circuit-breaker, partner, bid-partner,
 * stats and retry settings, several with a mapper to the matching domain entity. The partner
 * mapper fills gaps in the reply: missing params and slots become empty maps, and a blank mode
 * falls back to mediation.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidPartner
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.initialization.entities.Stats
import com.google.gson.annotations.SerializedName

internal data class WaterfallResponseDTO(
    @SerializedName("waterfall_id") val waterfallId: String,
    @SerializedName("lifecycle_id") val lifecycleId: String,
    @SerializedName("auto_refresh") val autoRefresh: Long,
    @SerializedName("confidence") val confidence: ConfidenceDTO?,
    @SerializedName("instances") val instances: List<WaterfallAdapterConfigurationDTO>,
    @SerializedName("fast_impression_instances") val fastImpressionInstances: List<WaterfallAdapterConfigurationDTO>? = null,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>?,
)

internal data class ConfidenceDTO(
    @SerializedName("timeout") val timeout: Long,
    @SerializedName("threshold") val threshold: Float,
)

internal data class CircuitBreakerConfigurationDTO(
    @SerializedName("error_count_threshold") val errorCountThreshold: Int,
    @SerializedName("error_codes") val errorCodes: List<Int>,
    @SerializedName("open_circuit_time") val openCircuitTime: Long,
)

internal data class PartnerInitDTO(
    @SerializedName("name") val name: String,
    @SerializedName("classname") val classname: String,
    @SerializedName("params") val params: Map<String, Any>?,
    @SerializedName("mode") val mode: String?,
    @SerializedName("slots") val slots: Map<String, List<SlotDto>>?,
) {
    /**
     * A null or blank mode gives MEDIATION without calling PartnerMode.parse; any other string
     * goes to parse. Slots keep their keys, and each list is mapped item by item, so {"banner":
     * [a, b]} becomes {"banner": [a.toSlot(), b.toSlot()]}.
     */
    fun toPartner() = Partner(
        name = name,
        classname = classname,
        params = params.orEmpty(),
        mode = if (mode.isNullOrBlank()) PartnerMode.MEDIATION else PartnerMode.parse(mode),
        slots = slots.orEmpty().mapValues { (_, slots) -> slots.map { it.toSlot() } },
    )
}

internal data class BidPartnerDto(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String?,
) {
    fun toBidPartner() = BidPartner(id, name)
}

internal data class StatsDTO(
    @SerializedName("history_hours") val historyHours: Int,
    @SerializedName("max_history_hours") val maxHistoryHours: Int,
) {
    fun toStats() = Stats(historyHours, maxHistoryHours)
}

internal data class RetryLoadConfigurationDTO(
    @SerializedName("initial_delay") val initialDelay: Int,
    @SerializedName("multiplier") val multiplier: Double,
    @SerializedName("max_delay") val maxDelay: Int,
) {
    /**
     * Any retry DTO maps to the Enabled variant, passing its three values in order.
     */
    fun toRetryLoadConfiguration() = RetryLoadConfiguration.Enabled(initialDelay, multiplier, maxDelay)
}
