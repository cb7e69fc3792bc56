/*
 * Defines storage for the user's consent information and economic area. Consent reads and writes
 * suspend, while economic area access does not, and a Preferences DataStore can be attached later
 * for persistence.
 */
package com.drabenex.xmediator.core.domain.consent

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

import com.drabenex.xmediator.core.api.entities.ConsentInformation

internal interface ConsentInformationRepository {
    suspend fun save(consentInformation: ConsentInformation)
    suspend fun get(): ConsentInformation
    fun getEconomicArea(): EconomicArea?
    fun updateEconomicArea(economicArea: EconomicArea)
    suspend fun cleanSavedIsChildDirected()
    suspend fun setDataStore(dataStore: DataStore<Preferences>)
}
