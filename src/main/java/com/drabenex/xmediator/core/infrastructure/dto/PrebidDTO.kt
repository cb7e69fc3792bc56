/*
 * Builds a Gson-serializable record of one bidder's prebid outcome from either a client-side or a
 * server-side bid result. Each factory branches on the result's Either: a success supplies params
 * (and, for client results, ecpm), while an error leaves params empty and stores the error's
 * trackable form.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * JSON keys come from the SerializedName annotations; latency and error are private, so only
 * serialization reads them outside the factories.
 */
internal data class PrebidDTO(
    @SerializedName("id")
    val id: String,
    @SerializedName("type")
    val type: String?,
    @SerializedName("ecpm")
    val ecpm: Float?,
    @SerializedName("params")
    val params: Map<String, Any>,
    @SerializedName("latency")
    private val latency: Long?,
    @SerializedName("error")
    private val error: String?,
) {
    companion object {
        /**
         * The bid type is lowercased with Locale.US, so a name like FOO_BAR becomes foo_bar
         * whatever the device locale; latency is converted to milliseconds.
         */
        fun from(clientResult: ClientBidResult): PrebidDTO =
            PrebidDTO(
                id = clientResult.configuration.bidderId,
                type = clientResult.configuration.bidSlot.bidType?.name?.lowercase(Locale.US),
                ecpm = when (clientResult.value) {
                    is Either.Success -> clientResult.value.value.ecpm
                    is Either.Error -> null
                },
                params = when (clientResult.value) {
                    is Either.Success -> clientResult.value.value.params
                    is Either.Error -> emptyMap()
                },
                latency = clientResult.latency.inMilliseconds(),
                error = when (clientResult.value) {
                    is Either.Success -> null
                    is Either.Error -> clientResult.value.error.trackableError()
                }
            )

        /**
         * Server results never set type, ecpm or latency, so those stay null.
         */
        fun from(serverResult: ServerBidResult): PrebidDTO =
            PrebidDTO(
                id = serverResult.configuration.bidderId,
                type = null,
                ecpm = null,
                params = when (serverResult.value) {
                    is Either.Success -> serverResult.value.value.params
                    is Either.Error -> emptyMap()
                },
                latency = null,
                error = when (serverResult.value) {
                    is Either.Success -> null
                    is Either.Error -> serverResult.value.error.trackableError()
                }
            )
    }
}
