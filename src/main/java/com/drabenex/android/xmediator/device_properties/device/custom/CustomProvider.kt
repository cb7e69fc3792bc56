package com.drabenex.android.xmediator.device_properties.device.custom

import android.app.Application
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import java.util.concurrent.ConcurrentHashMap

// Holds the properties the SDK adds at run time, each with the level it belongs to
public class CustomProvider(
    private val infoLevel: InfoLevel = InfoLevel.HIGH
) : PropertyProvider {

    private val properties = ConcurrentHashMap<String, Pair<Any, InfoLevel>>()

    public fun addProperty(property: Pair<String, Any>, infoLevel: InfoLevel) {
        properties[property.first] = property.second to infoLevel
    }

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any> {
        val currentLevel = if (infoLevel == InfoLevel.UNSET) this.infoLevel else infoLevel
        return properties.filterValues { (_, level) -> level <= currentLevel }.mapValues { (_, value) -> value.first }
    }

    override fun initialize(application: Application) {
        // Nothing to read from the application
    }

    override fun close() {
        // Added properties outlive a close: they are set once and the providers may be initialized again
    }
}
