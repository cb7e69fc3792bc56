/*
 * Turns an ErrorReport plus a description of the current device into one JSON string. buildFor
 * suspends while the DeviceProvider supplies the device, then passes the report fields and that
 * device to a private builder that fills a JSONObject and serialises it.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common

import com.drabenex.xmediator.core.domain.tracking.Device
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.json.JSONArray
import org.json.JSONObject

internal class ErrorMessageBuilder(private val deviceProvider: DeviceProvider) {

    /**
     * The device is fetched again on every call, so the message carries device data read when it
     * is built, not data stored in the report.
     */
    suspend fun buildFor(errorReport: ErrorReport): String =
        deviceProvider.get().let { device ->
            buildErrorMessageInternal(
                id = errorReport.id,
                type = errorReport.type,
                timestamp = errorReport.timestamp,
                component = errorReport.component,
                message = errorReport.message,
                threadsCount = errorReport.threadCount,
                stackTraceString = errorReport.stackTrace,
                device = device
            )
        }

    private fun buildErrorMessageInternal(
        id: String,
        type: String,
        timestamp: Long,
        component: String?,
        message: String?,
        threadsCount: Int?,
        stackTraceString: String?,
        device: Device? = null
    ): String {
        return JSONObject().apply {
            put("id", id)
            put("type", type)
            put("timestamp", timestamp)
            // putOpt skips null values, so a missing optional field is left out instead of written
            // as null; id, type and timestamp use put and are always present.
            putOpt("component", component)
            putOpt("message", message)
            putOpt("threads_count", threadsCount)
            // Toggles come from the global XMediatorToggles at build time and are always written
            // as an array.
            put("toggles", JSONArray(XMediatorToggles.getAll()))
            putOpt("stacktrace", stackTraceString)
            // A null device adds no device key at all, and inside the nested object each null
            // device field is likewise left out.
            device?.let {
                putOpt(
                    "device", JSONObject().apply {
                        putOpt("make", it.make)
                        putOpt("model", it.model)
                        putOpt("os", it.os)
                        putOpt("osv", it.osv)
                        putOpt("osvr", it.osvr)
                        putOpt("memory_free", it.memoryFree)
                        putOpt("memory_threshold", it.memoryThreshold)
                        putOpt("memory_total", it.memoryTotal)
                    }
                )
            }
        }.toString()
    }

}
