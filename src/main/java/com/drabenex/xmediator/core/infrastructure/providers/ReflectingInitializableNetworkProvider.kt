/*
 * Builds an ad network object from a class name by reflection and wraps the outcome in an Either.
 * Success holds the new InitializableNetwork; any failure is logged and becomes
 * AdapterLoadError.RequestFailed.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.InitializableNetworkProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Creates a network from the class name the backend sends; a class that is not in the app fails.
 */
internal class ReflectingInitializableNetworkProvider : InitializableNetworkProvider {
    /**
     * Needs a no-argument constructor, and isAccessible lets a private one be used. A missing
     * class or constructor, a class of the wrong type, or a constructor that throws all end in the
     * catch.
     */
    override fun get(classname: String): Either<AdapterLoadError, InitializableNetwork> = try {
        (Class.forName(classname).getDeclaredConstructor().apply { isAccessible = true }.newInstance() as InitializableNetwork).success()
    } catch (e: Throwable) {
        XMediatorLogger.warning { "Network $classname is not available: $e" }
        AdapterLoadError.RequestFailed(message = "Network not found", reason = classname).error()
    }
}
