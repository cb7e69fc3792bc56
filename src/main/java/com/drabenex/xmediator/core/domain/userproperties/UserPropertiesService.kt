/*
 * Stores the user properties the app sets and returns the latest on request. The default keeps
 * only the last update, replacing it whole.
 */
package com.drabenex.xmediator.core.domain.userproperties

import com.drabenex.xmediator.core.api.entities.UserProperties

interface UserPropertiesService {
    fun update(userProperties: UserProperties)

    suspend fun getAllProperties(): UserProperties
}

/**
 * Keeps the user properties the app set last.
 */
internal class UserPropertiesServiceDefault : UserPropertiesService {
    /**
     * Volatile, so a read on another thread sees the newest update.
     */
    @Volatile
    private var userProperties = UserProperties()

    override fun update(userProperties: UserProperties) {
        this.userProperties = userProperties
    }

    override suspend fun getAllProperties(): UserProperties = userProperties
}
