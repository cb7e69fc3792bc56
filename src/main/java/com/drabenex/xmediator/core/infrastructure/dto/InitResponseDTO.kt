/*
 * Holds the initialization response that Gson parses from snake_case JSON keys, and converts it
 * into the domain InitResponse. Gson fills the constructor properties by matching each
 * SerializedName key. Domain code then receives the data by calling toInitResponse.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.Stats
import com.drabenex.xmediator.core.infrastructure.dto.buffer.BufferConfigurationDTO
import com.google.gson.annotations.SerializedName

/**
 * The nullable properties retry_load, economic_area and buffering mark JSON sections that may be
 * absent, and each one maps to a null domain value rather than a default.
 */
internal data class InitResponseDTO(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("partners") val partners: List<PartnerInitDTO>,
    @SerializedName("init_timeout") val initTimeout: Long,
    @SerializedName("auction_timeout") val auctionTimeout: Long,
    @SerializedName("stats") val stats: StatsDTO,
    @SerializedName("retry_load") val retryLoadConfigurationDTO: RetryLoadConfigurationDTO?,
    @SerializedName("toggles") val toggles: Set<String>,
    @SerializedName("economic_area") val economicArea: String?,
    @SerializedName("buffering") val bufferConfiguration: BufferConfigurationDTO?,
    @SerializedName("remote_config") val remoteConfig: Map<String, Any>,
    @SerializedName("enable_local_logs") val enableLocalLogs: Boolean,
    @SerializedName("is_test_device") val isTestDevice: Boolean
) {

    /**
     * Builds the domain object field by field. Nested DTOs convert through their own mappers.
     * Partners keep their order, and an empty partner list stays empty. A non-null economic_area
     * string is wrapped by the EconomicArea constructor, while a null value skips the let and
     * stays null.
     */
    fun toInitResponse(): InitResponse =
        InitResponse(
            sessionId = sessionId,
            partners = partners.map { it.toPartner() },
            initTimeout = initTimeout,
            auctionTimeout = auctionTimeout,
            stats = stats.toStats(),
            retryLoadConfiguration = retryLoadConfigurationDTO?.toRetryLoadConfiguration(),
            economicArea = economicArea?.let(::EconomicArea),
            bufferConfiguration = bufferConfiguration?.toBufferConfiguration(),
            remoteConfig = remoteConfig,
            enableLocalLogs = enableLocalLogs,
            isTestDevice = isTestDevice,
        )

}
