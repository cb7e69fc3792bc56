/*
 * Copies impression data into a flat DTO and converts the nested waterfall result through
 * LoadResultDto.from.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ImpressionData

class ImpressionDataDto(
    val ecpm: Float,
    val revenue: Float,
    val networkName: String,
    val placementId: String,
    val waterfallResult: LoadResultDto
) {

    companion object {

        /**
         * Ecpm, revenue, network name and placement id are copied as read at call time, and only
         * the waterfall result is converted.
         */
        fun from(impressionData: ImpressionData): ImpressionDataDto {
            return ImpressionDataDto(
                ecpm = impressionData.ecpm,
                revenue = impressionData.revenue,
                networkName = impressionData.networkName,
                placementId = impressionData.placementId,
                waterfallResult = LoadResultDto.from(impressionData.waterfallResult)
            )
        }
    }
}
