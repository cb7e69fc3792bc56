/*
 * Exposes a single shared registry that merges key/value maps from a list of property providers
 * plus a built-in custom provider. Callers run initialize first, which stores the providers and
 * initializes each one on the default dispatcher. After that, getInfoMap asks every provider, or
 * only those of the requested classes, for its map at the given info level and merges the results.
 * Custom properties go through the shared customProvider, and close closes every registered
 * provider.
 */
package com.drabenex.android.xmediator.device_properties

import android.app.Application
import com.drabenex.android.xmediator.device_properties.device.custom.CustomProvider
import com.drabenex.android.xmediator.device_properties.device.hardware.HardwareProvider
import com.drabenex.android.xmediator.device_properties.device.lifecycle.LifecycleProvider
import com.drabenex.android.xmediator.device_properties.device.memory.MemoryProvider
import com.drabenex.android.xmediator.device_properties.device.network.NetworkProvider
import com.drabenex.android.xmediator.device_properties.device.software.SoftwareProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

public object DeviceProperties : AutoCloseable {

    /**
     * Single instance shared by all calls, so custom properties added at any time appear in every
     * merged map once initialize has put it into providers.
     */
    private val customProvider = CustomProvider()

    /**
     * Empty until initialize runs, so any getInfoMap call before that returns an empty map.
     */
    internal var providers: List<PropertyProvider> = emptyList()

    public val allProviders: List<PropertyProvider> = listOf(
        NetworkProvider(),
        MemoryProvider(),
        HardwareProvider(),
        SoftwareProvider(),
        LifecycleProvider()
    )

    public fun getInfoMap(infoLevel: InfoLevel = InfoLevel.UNSET): Map<String, Any> =
        getProvidersMap({ true }, infoLevel)

    public fun getInfoMap(
        providers: List<KClass<out PropertyProvider>>,
        infoLevel: InfoLevel = InfoLevel.UNSET
    ): Map<String, Any> = getProvidersMap({ it::class in providers }, infoLevel)

    public suspend fun initialize(
        application: Application,
        providers: List<PropertyProvider>
    ) {
        // customProvider is appended last, so in a merged map its keys override provider keys of
        // the same name. The list is assigned before any provider's initialize runs.
        this.providers = providers.toMutableList().plus(customProvider)
        withContext(Dispatchers.Default) {
            DeviceProperties.providers.forEach { it.initialize(application) }
        }
    }

    public fun addCustomProperty(
        property: Pair<String, Any>,
        infoLevel: InfoLevel = InfoLevel.UNSET
    ): Unit = customProvider.addProperty(property, infoLevel)

    public fun getCustomProperty(
        key: Key,
        infoLevel: InfoLevel = InfoLevel.UNSET
    ): Any? = customProvider.getInfoMap(infoLevel).retrieve(key, null)

    override fun close() {
        // Closes the providers but keeps the list, so later getInfoMap calls still reach the
        // closed providers.
        providers.forEach { it.close() }
    }

    private fun getProvidersMap(
        valid: (PropertyProvider) -> Boolean,
        infoLevel: InfoLevel
    ): Map<String, Any> {
        val infoMap = mutableMapOf<String, Any>()
        providers.filter(valid).forEach {
            // putAll overwrites, so on a duplicate key the provider that comes later in the list
            // wins.
            infoMap.putAll(it.getInfoMap(infoLevel))
        }
        return infoMap
    }
}
