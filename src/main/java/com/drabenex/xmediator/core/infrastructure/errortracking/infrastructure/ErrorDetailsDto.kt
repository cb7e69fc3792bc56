/*
 * Copies an ErrorReport field by field into the Gson shape used by the error-report endpoint.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.google.gson.annotations.SerializedName

/**
 * Two keys differ from the stored JSON: the thread count is sent as threads_count (stored as
 * thread_count), and the toggles as toggles (stored as active_toggles).
 */
internal class ErrorDetailsDto(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String,
    @SerializedName("subtype") val subtype: String?,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("component") val component: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("threads_count") val threadsCount: Int?,
    @SerializedName("stacktrace") val stacktrace: String?,
    @SerializedName("toggles") val toggles: Set<String>
) {
    companion object {
        /**
         * The mapping is one-to-one; no field is changed or dropped.
         */
        fun from(errorReport: ErrorReport) = ErrorDetailsDto(
            id = errorReport.id,
            type = errorReport.type,
            subtype = errorReport.subtype,
            timestamp = errorReport.timestamp,
            component = errorReport.component,
            message = errorReport.message,
            threadsCount = errorReport.threadCount,
            stacktrace = errorReport.stackTrace,
            toggles = errorReport.activeToggles
        )
    }
}
