/*
 * Keeps local parameter maps in one process-wide concurrent map between a store call and a single
 * later read. store files a map under a fresh random UUID and hands back only that key, wrapped as
 * LOCAL_PARAMS_ID_KEY; getAndForget looks the key up, merges in extra data and drops the entry.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object LocalParamsPrebidRepository {
    private val localParams = ConcurrentHashMap<String, Map<String, Any>>()

    /**
     * Stores the given local params under a new unique key and returns that key in a map
     */
    fun store(value: Map<String, Any>): Map<String, String> {
        val uniqueKey = getUniqueKey()
        localParams[uniqueKey] = value
        return mapOf(LOCAL_PARAMS_ID_KEY to uniqueKey)
    }

    fun getAndForget(
        key: String,
        extraData: Map<String, Any> = emptyMap(),
    ): Map<String, Any> {
        val params = localParams[key].orEmpty()

        // When both maps hold a key, the value from extraData wins because + lets the right-hand
        // map override; an unknown or already consumed key yields only extraData.
        val paramsWithExtraData = params + extraData

        this.localParams.remove(key)

        return paramsWithExtraData
    }

    private fun getUniqueKey(): String = UUID.randomUUID().toString()

    const val LOCAL_PARAMS_ID_KEY = "local_params_id"
}
