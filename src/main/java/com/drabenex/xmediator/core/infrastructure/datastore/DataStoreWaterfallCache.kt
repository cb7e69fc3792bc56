/*
 * Stores one waterfall response per placement as JSON in a preferences DataStore, keyed by
 * placement id, and rebuilds it on read. Saving drops prebid partner instances and tags the notify
 * params before writing. Reading parses the JSON back and assigns a fresh lifecycle id. An
 * in-memory list of the ids written since construction or the last clean blocks repeat saves, and
 * clean empties both the store and that list.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallCache
import com.drabenex.xmediator.core.infrastructure.dto.ConfidenceDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.infrastructure.repositories.PrebidPartnersRepository
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class DataStoreWaterfallCache(
    private val dataStore: DataStore<Preferences>,
    private val prebidPartnersRepository: PrebidPartnersRepository
) : WaterfallCache {

    private val gson = Gson()
    /**
     * Holds only the ids whose write succeeded in this instance. It starts empty, so the first
     * save after creation overwrites an entry already on disk.
     */
    private val cachedPlacementIds = CopyOnWriteArrayList<String>()

    override suspend fun save(placementId: String, waterfall: WaterfallResponseDTO) {
        // A placement keeps its first saved waterfall, and later saves are ignored until clean
        // runs.
        if (cachedPlacementIds.contains(placementId)) {
            XMediatorLogger.info(Category.WaterfallCache) { "Waterfall for placement $placementId already cached" }
            return
        }
        serializeWaterfall(waterfall)
            .also { XMediatorLogger.info(Category.WaterfallCache) { "Saving waterfall: $it" } }
            .let { editDataStore(placementId, it) }
        XMediatorLogger.info(Category.WaterfallCache) { "Waterfall for placement $placementId saved" }
    }

    private suspend fun editDataStore(placementId: String, serializedWaterfall: String) {
        try {
            dataStore.edit {
                it[stringPreferencesKey(placementId)] = serializedWaterfall
            }
            // The id is recorded only after the edit completes, so a failed write leaves the
            // placement free to be saved again.
            cachedPlacementIds.add(placementId)
        } catch (exception: Exception) {
            XMediatorLogger.error(Category.WaterfallCache) { "Error saving waterfall in cache" }
            XMediatorLogger.debug(Category.WaterfallCache) { "Waterfall cache exception: $exception" }
        }
    }

    override suspend fun get(placementId: String): WaterfallResponseDTO? {
        val serializedWaterfall = dataStore.data
            .map { it[stringPreferencesKey(placementId)] }
            .firstOrNull()
            ?: return null

        // Malformed JSON or a conversion error yields null rather than an exception.
        return try {
            gson.fromJson(serializedWaterfall, CachedWaterfallDTO::class.java)
                .let { toWaterfallResponseDTO(it) }
        } catch (exception: Exception) {
            XMediatorLogger.error(Category.WaterfallCache) { "Error reading cached waterfall for placement $placementId" }
            null
        }
    }

    override suspend fun clean() {
        XMediatorLogger.info(Category.WaterfallCache) { "Cleaning waterfall cache" }
        // Clears every key in this DataStore, not only the waterfall entries.
        dataStore.edit {
            it.clear()
        }
        cachedPlacementIds.clear()
    }

    private fun serializeWaterfall(waterfall: WaterfallResponseDTO): String {
        return gson.toJson(
            waterfall.toCachedWaterfall()
        )
    }

    private fun WaterfallResponseDTO.toCachedWaterfall(): CachedWaterfallDTO {
        val instancesWithoutPrebidPartners =
            instances.filterNot { prebidPartnersRepository.getPrebidPartners().contains(it.name) }

        return CachedWaterfallDTO(
            waterfallId = waterfallId,
            autoRefresh = autoRefresh,
            confidenceThreshold = confidence?.threshold,
            confidenceTimeout = confidence?.timeout,
            instances = instancesWithoutPrebidPartners,
            notifyParams = notifyParams.addCacheParam()
        )
    }

    private fun toWaterfallResponseDTO(cachedWaterfall: CachedWaterfallDTO): WaterfallResponseDTO {
        val cacheConfidence =
            if (cachedWaterfall.confidenceTimeout == null || cachedWaterfall.confidenceThreshold == null) null
            else {
                ConfidenceDTO(
                    timeout = cachedWaterfall.confidenceTimeout,
                    threshold = cachedWaterfall.confidenceThreshold
                )
            }
        return WaterfallResponseDTO(
            waterfallId = cachedWaterfall.waterfallId,
            lifecycleId = UUID.randomUUID().toString(),
            autoRefresh = cachedWaterfall.autoRefresh,
            confidence = cacheConfidence,
            instances = cachedWaterfall.instances,
            notifyParams = cachedWaterfall.notifyParams
        )
    }

}
