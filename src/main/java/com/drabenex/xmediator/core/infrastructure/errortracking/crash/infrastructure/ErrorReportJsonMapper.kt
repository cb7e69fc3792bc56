/*
 * Converts an ErrorReport to and from an org.json object for storage. Writing uses putOpt for the
 * nullable fields, so null values are left out. Reading treats a missing or JSON-null key as null
 * for those same fields, so a report keeps its null fields through a round trip.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import org.json.JSONArray
import org.json.JSONObject

internal fun ErrorReport.toJSONObject(): JSONObject = JSONObject().apply {
    put("id", id)
    put("type", type)
    putOpt("subtype", subtype)
    put("timestamp", timestamp)
    putOpt("component", component)
    putOpt("message", message)
    putOpt("thread_count", threadCount)
    putOpt("stacktrace", stackTrace)
    // Toggles are written as a JSON array and read back into a set, so their order is not kept.
    put("active_toggles", JSONArray(activeToggles))
}

// Throws JSONException when the id or type is missing; a report without a timestamp is dated now
internal fun JSONObject.toErrorReport(nowInSeconds: Long): ErrorReport = ErrorReport(
    id = getString("id"),
    type = getString("type"),
    subtype = stringOrNull("subtype"),
    timestamp = optLong("timestamp", nowInSeconds),
    component = stringOrNull("component"),
    message = stringOrNull("message"),
    threadCount = if (isNull("thread_count")) null else getInt("thread_count"),
    stackTrace = stringOrNull("stacktrace"),
    activeToggles = optJSONArray("active_toggles")?.let { toggles ->
        (0 until toggles.length()).map { toggles.getString(it) }.toSet()
    } ?: emptySet()
)

/**
 * isNull is true both for an absent key and for an explicit JSON null, so either reads as null
 * instead of making getString throw.
 */
private fun JSONObject.stringOrNull(name: String): String? = if (isNull(name)) null else getString(name)
