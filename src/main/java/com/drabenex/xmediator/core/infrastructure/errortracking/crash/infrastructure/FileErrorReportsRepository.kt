/*
 * Stores error reports as one JSON file per report id in an "xmediator-errors" folder under the
 * app cache directory. save writes a report, findAll reads all matching files back into reports,
 * and delete removes one report's file. All three build paths through getErrorsDirectory, which
 * creates the folder when needed. Every operation catches its own failures instead of throwing.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure

import android.content.Context
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.nowInSeconds
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository.ErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject

private const val ERROR_FILE_PREFIX = "error-"
private const val ERROR_FILE_EXTENSION = ".json"

class FileErrorReportsRepository(
    private val context: Context,
    private val timeProvider: TimeProvider
) : ErrorReportsRepository {
    private val executor = Executors.newSingleThreadExecutor()

    override fun save(errorReport: ErrorReport) {
        try {
            val jsonObject = errorReport.toJSONObject()
            // FileWriter replaces any existing file, so saving the same id twice keeps only the
            // latest report.
            FileWriter(getErrorReportFile(errorReport.id)).use { writer -> writer.write(jsonObject.toString()) }
        } catch (e: Throwable) {
            // Failures while persisting a report are ignored
        }
    }

    override fun findAll(): List<ErrorReport> = try {
        getAllErrorReportsFiles().mapNotNull { file ->
            try {
                // Only JSON parse errors drop a single file; any other failure, such as an I/O
                // error, ends the whole scan and returns an empty list.
                FileReader(file).use { reader ->
                    JSONObject(reader.readText()).toErrorReport(timeProvider.nowInSeconds())
                }
            } catch (e: JSONException) {
                // Unparseable report files are discarded
                file.delete()
                null
            }
        }
    } catch (e: Throwable) {
        emptyList()
    }

    override fun delete(errorReport: ErrorReport) {
        try {
            getErrorReportFile(errorReport.id).delete()
        } catch (e: Throwable) {
            // Failures while deleting a report are ignored
        }
    }

    //region File methods

    private fun getErrorReportFile(id: String) = File(getErrorsDirectory(), "$ERROR_FILE_PREFIX$id$ERROR_FILE_EXTENSION")

    /**
     * A name must both start with "error-" and end with ".json", as in "error-abc.json"; list()
     * gives null when the folder can't be read, which yields an empty list.
     */
    private fun getAllErrorReportsFiles() = getErrorsDirectory().let { errorsDirectory ->
        errorsDirectory.list()
            ?.filter { it.startsWith(ERROR_FILE_PREFIX) }
            ?.filter { it.endsWith(ERROR_FILE_EXTENSION) }
            ?.map { File(errorsDirectory, it) }
            ?: emptyList()
    }

    private fun getErrorsDirectory(): File {
        val dir = File(context.applicationContext.cacheDir, "xmediator-errors")
        // The mkdir result is not checked; if creation fails, writes fail inside save's catch and
        // findAll returns nothing.
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }

    //endregion
}
