/*
 * Stores the remote configuration map as one JSON string under a single DataStore preferences key,
 * and reads single entries back from it. Saving is a suspend write that replaces the whole stored
 * string. Reads block the calling thread on the first emitted snapshot, parse the full JSON map
 * and look up the requested key. Write and parse failures are logged and swallowed, so reads then
 * return null or false.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.domain.initialization.RemoteConfigRepository
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

class DataStoreRemoteConfigRepository(private val dataStore: DataStore<Preferences>) : RemoteConfigRepository {

    private val gson = Gson()

    override suspend fun save(value: Map<String, Any>) {
        try {
            // Serializing inside the edit block means a Gson failure aborts the edit and is caught
            // below, leaving the previously stored string in place.
            dataStore.edit { preferences ->
                val json = gson.toJson(value)
                preferences[REMOTE_CONFIG_KEY] = json
            }
        } catch (exception: Exception) {
            XMediatorLogger.error(Category.remoteConfig) { "Failed to save remote config" }
            XMediatorLogger.debug(Category.remoteConfig) { "Remote config save error: $exception" }
        }
    }

    override fun <K> getConfig(key: String, classOf: Class<K>): K? {
        // runBlocking stalls the caller until DataStore emits its current data; if nothing was
        // ever saved, the method returns null without logging.
        val json = runBlocking {
            dataStore.data.map { preferences ->
                preferences[REMOTE_CONFIG_KEY]
            }.firstOrNull()
        } ?: return null

        return try {
            val entities = gson.fromJson(json, MutableMap::class.java) as MutableMap<String, Any?>
            // The entry is re-serialized and decoded into classOf because the untyped map parse
            // holds Gson's default types, such as Double for numbers. An absent key becomes
            // "null", which decodes to null.
            val value = gson.toJson(entities[key])
            gson.fromJson(value, classOf)
        } catch (e: Exception) {
            XMediatorLogger.error(Category.remoteConfig) { "Failed to read remote config for key: $key" }
            null
        }
    }

    override fun hasKey(key: String): Boolean {
        val json = runBlocking {
            dataStore.data.map { preferences ->
                preferences[REMOTE_CONFIG_KEY]
            }.firstOrNull()
        } ?: return false

        return try {
            val entities = gson.fromJson(json, MutableMap::class.java) as MutableMap<String, Any?>
            // Only top-level keys of the stored map are checked.
            entities.keys.contains(key)
        } catch (e: Exception) {
            XMediatorLogger.error(Category.remoteConfig) { "Failed to check remote config key: $key" }
            false
        }
    }

    companion object {
        val REMOTE_CONFIG_KEY = stringPreferencesKey("remoteConfig")
    }
}
