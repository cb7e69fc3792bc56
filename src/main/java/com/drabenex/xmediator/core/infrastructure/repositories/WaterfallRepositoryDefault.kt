/*
 * Fetches a waterfall for a request and turns the HTTP response into the domain Waterfall. find
 * converts the request to a DTO and calls the API inside handleRequest. mapWaterfall then checks
 * the status and body before copying fields, fills defaults for missing confidence values and
 * resolves autorefresh through a feature toggle.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.handleRequest

import retrofit2.Response

internal class WaterfallRepositoryDefault(
    private val api: WaterfallApi,
) : WaterfallRepository {
    override suspend fun find(waterfallRequest: WaterfallRequest): Either<HttpError, Waterfall> =
        handleRequest {
            api
                .find(WaterfallRequestDTO.from(waterfallRequest))
                .mapWaterfall()
        }

    private fun Response<WaterfallResponseDTO>.mapWaterfall(): Waterfall {
        val body = this.body()
        // A non-successful status or a null body throws IllegalStateException carrying the code
        // and body; the throw happens within the handleRequest block in find.
        check(isSuccessful && body != null) { "${code()} - $body" }

        return Waterfall(
            id = body.waterfallId,
            lifecycleId = body.lifecycleId,
            instances = body.instances.map { it.toConfiguration() },
            fastImpressionInstances = body.fastImpressionInstances?.map { it.toConfiguration() },
            confidenceThreshold = body.confidence?.threshold?.toInt() ?: -1,
            confidenceTimeout = body.confidence?.timeout ?: Long.MAX_VALUE,
            autoRefresh = body.getAutorefreshTime(),
            notifyParams = body.notifyParams,
        )
    }

    private fun WaterfallResponseDTO.getAutorefreshTime(): AutorefreshTime {
        // An autoRefresh of 0 disables autorefresh when the toggle is active; otherwise the default is used.
        val autoRefreshRaw = this.autoRefresh.takeIf { it != 0L }

        // For example, a raw value of 45000 gives Milliseconds(45000) in both branches, while a
        // raw 0 gives Never with the toggle on and Milliseconds(30000) with it off.
        return if (XMediatorToggles.isAllowBannerDisableAutorefresh) {
            autoRefreshRaw?.let { AutorefreshTime.Milliseconds(it) } ?: AutorefreshTime.Never
        } else {
            val millis = autoRefreshRaw ?: 30_000L
            AutorefreshTime.Milliseconds(millis)
        }
    }
}
