/*
 * Remote logging setup. The backend's remote_logging entry is saved as JSON in shared preferences,
 * then read back as a LogConfig plus a URL that drive a Papertrail logger. The wrapper is the
 * appender, and the logger behind it is replaced on every update(). It stays absent, so lines are
 * dropped, until a config is stored and remote logging is not disabled by the toggle.
 */
package com.drabenex.xmediator.core.domain.logger

import android.content.Context
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.papertrail.LogConfig
import com.drabenex.xmediator.core.domain.papertrail.PaperTrailHttpLogger
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.LoggingAppender
import com.drabenex.xmediator.core.utils.logging.Metadata
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * The remote logging the backend asks for in its remote config (key "remote_logging").
 */
internal data class RemoteLoggingConfig(
    @SerializedName("level") val level: String,
    @SerializedName("categories") val categories: List<String>,
    @SerializedName("url") val url: String,
)

/**
 * Keeps the remote logging config, so that the next launch logs from its start.
 */
internal class SharedPreferencesLoggerRepository(
    context: Context,
    private val userId: String?,
    private val appKey: String,
) {
    /**
     * A private preferences file in which the whole config is one JSON string under KEY.
     */
    private val preferences = context.getSharedPreferences("xmediator_remote_logging", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun save(config: RemoteLoggingConfig?) {
        // A null config writes a null string, which removes the entry, so the next get() returns
        // null.
        preferences.edit().putString(KEY, config?.let(gson::toJson)).apply()
    }

    /**
     * Returns null when nothing is stored or when reading fails. The catch covers bad JSON and a
     * level name that Level.valueOf rejects.
     */
    fun get(): Pair<LogConfig, String>? = try {
        preferences.getString(KEY, null)?.let { gson.fromJson(it, RemoteLoggingConfig::class.java) }?.let {
            // The level is upper-cased before lookup, so a stored "warn" is looked up as "WARN". A
            // null userId becomes an empty string.
            LogConfig(Level.valueOf(it.level.uppercase()), it.categories.map(::Category).toSet(), userId.orEmpty(), appKey) to it.url
        }
    } catch (e: Exception) {
        null
    }

    private companion object {
        const val KEY = "config"
    }
}

/**
 * The remote appender: it sends the logs the config allows to Papertrail, and nothing while there is no config.
 */
internal class RemoteLoggingAppenderWrapper(private val repository: SharedPreferencesLoggerRepository) : LoggingAppender {
    /**
     * Null while no config applies; append then drops every line.
     */
    private var logger: PaperTrailHttpLogger? = null

    fun update() {
        // The saved config is refreshed from the remote config only once the DI component is up.
        // Before that, the config saved by an earlier launch is reused.
        if (DIComponent.isInitialized()) {
            // A null from getConfig here clears the saved config.
            repository.save(DIComponent.remoteConfigRepository.getConfig("remote_logging", RemoteLoggingConfig::class.java))
        }
        // The toggle suppresses the config for this run without erasing the stored copy.
        val config = repository.get()?.takeUnless { XMediatorToggles.isRemoteLoggingDisabled() }
        // The previous logger is stopped before it is replaced, which cancels its publishing
        // coroutine.
        logger?.stop()
        // A fresh logger is created and started only when a config is present; otherwise logger
        // becomes null.
        logger = config?.let { (logConfig, url) -> PaperTrailHttpLogger(logConfig, url).also { it.start() } }
    }

    override fun append(level: Level, category: Category, message: String, metadata: Metadata?) {
        logger?.append(level, category, message, metadata)
    }
}
