/*
 * Startup contracts. A repository turns an init request into either an HttpError or the init
 * response, and two stores hold what that response yields. One store is a generic keyed remote
 * config that survives launches. The other holds typed session parameters such as the session id,
 * the partner list and the retry settings.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams

internal interface InitializationRepository {
    /**
     * A failed request comes back as an HttpError on the error side of the Either, not as a
     * response.
     */
    suspend fun find(initializationRequest: InitializationRequest): Either<HttpError, InitResponse>
}

/**
 * The remote configuration the backend sent at the start, kept across launches.
 */
interface RemoteConfigRepository {
    suspend fun save(value: Map<String, Any>)

    /**
     * Returns the value stored under key as type K, or null. classOf carries the type at run time
     * because K is erased on the JVM.
     */
    fun <K> getConfig(key: String, classOf: Class<K>): K?

    fun hasKey(key: String): Boolean
}

/**
 * The parameters of the current session, as the backend set them at the start.
 */
internal interface SessionParamsRepository {
    var sessionId: String
    var initParams: InitParams
    var statsParams: StatsParams
    var partners: List<Partner>
    /**
     * Both retry settings are typed as RetryLoadConfiguration.Enabled, so this store cannot hold
     * any other variant.
     */
    var retryLoadConfiguration: RetryLoadConfiguration.Enabled
    var fullscreenAdsRetryConfiguration: RetryLoadConfiguration.Enabled
}
