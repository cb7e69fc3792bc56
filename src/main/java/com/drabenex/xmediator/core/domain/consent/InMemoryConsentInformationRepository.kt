/*
 * Holds consent information and the economic area in memory, and persists only a true
 * child-directed flag to an optional Preferences DataStore. save caches the value and then writes
 * or clears the persisted flag. get fills a missing child-directed value from the store and caches
 * the merged result. Because the store may be attached after save, setDataStore replays that
 * persistence step for whatever is already cached.
 */
package com.drabenex.xmediator.core.domain.consent

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class InMemoryConsentInformationRepository : ConsentInformationRepository {
    private var consentInformation: ConsentInformation? = null
    private var economicArea: EconomicArea? = null
    private var dataStore: DataStore<Preferences>? = null

    override suspend fun save(consentInformation: ConsentInformation) {
        XMediatorLogger.info(Category.init) { "[XMediator] Saving consent information $consentInformation." }
        this.consentInformation = consentInformation
        persistIsChildDirected(consentInformation)
    }

    override suspend fun get(): ConsentInformation {
        // When the consent toggle is off, an empty ConsentInformation is returned without reading
        // or updating the cache or the store.
        if (!XMediatorToggles.isConsentInformationEnabled()) {
            return ConsentInformation()
        }
        val current = consentInformation
        if (current != null && current.isChildDirected == null) {
            // Fill in the missing child-directed flag from the persisted value
            val isChildDirected = dataStore?.data?.map { preferences -> preferences[KEY_IS_CHILD_DIRECTED] }?.firstOrNull()
            // hasUserConsent and doNotSell are kept from the cached value. If no store is attached
            // or no key is saved, isChildDirected stays null.
            return ConsentInformation(
                current.hasUserConsent,
                current.doNotSell,
                isChildDirected
            ).also {
                // Caching the merged value lets later calls skip the store read, unless
                // isChildDirected is still null, in which case the next call reads the store
                // again.
                consentInformation = it
            }
        }
        if (current != null) {
            return current
        }
        // With nothing cached, only the persisted flag is known, so hasUserConsent and doNotSell
        // take their defaults.
        val isChildDirected = dataStore?.data?.map { preferences -> preferences[KEY_IS_CHILD_DIRECTED] }?.firstOrNull()
        return ConsentInformation(isChildDirected = isChildDirected).also {
            consentInformation = it
        }
    }

    override fun getEconomicArea(): EconomicArea? = economicArea

    override fun updateEconomicArea(economicArea: EconomicArea) {
        this.economicArea = economicArea
    }

    override suspend fun cleanSavedIsChildDirected() {
        // This does nothing while no DataStore is attached.
        dataStore?.edit { preferences ->
            preferences.remove(KEY_IS_CHILD_DIRECTED)
        }
    }

    override suspend fun setDataStore(dataStore: DataStore<Preferences>) {
        this.dataStore = dataStore
        // A value saved before the store existed reaches disk here; for example, an earlier save
        // with isChildDirected = true now writes the key.
        consentInformation?.let { consentInformation ->
            persistIsChildDirected(consentInformation)
        }
    }

    private suspend fun persistIsChildDirected(consentInformation: ConsentInformation) {
        // A null flag leaves the store untouched, and false removes the key rather than storing
        // false, so only true is ever persisted.
        consentInformation.isChildDirected?.let { isChildDirected ->
            if (!isChildDirected) {
                cleanSavedIsChildDirected()
            } else {
                dataStore?.edit { preferences ->
                    preferences[KEY_IS_CHILD_DIRECTED] = true
                }
            }
        }
    }

    companion object {
        private val KEY_IS_CHILD_DIRECTED = booleanPreferencesKey("consent_information_is_child_directed")
    }
}
