package com.drabenex.xmediator.core.domain.logger

import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse

/**
 * Turns on the Logcat logs on the devices the backend marks for it.
 */
internal interface LocalLogsService {
    suspend fun init()

    suspend fun update(initResponse: InitResponse)
}
