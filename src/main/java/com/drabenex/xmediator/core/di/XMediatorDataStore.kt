package com.drabenex.xmediator.core.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File

internal const val XMEDIATOR_STORE = "xmediator"
internal const val WATERFALL_CACHE_STORE = "xmediator_waterfall_cache"

private val dataStores = HashMap<String, DataStore<Preferences>>()

// One DataStore per file for the whole process: DataStore fails when two are open on the same file.
// The waterfall cache has a file of its own, since cleaning it clears the whole file.
internal fun getXMediatorDataStore(context: Context, name: String = XMEDIATOR_STORE): DataStore<Preferences> =
    synchronized(dataStores) {
        dataStores.getOrPut(name) {
            PreferenceDataStoreFactory.create {
                File(context.applicationContext.filesDir, "datastore/$name.preferences_pb")
            }
        }
    }
