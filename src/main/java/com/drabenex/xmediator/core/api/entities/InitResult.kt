/*
 * Models the outcome of SDK initialization and, for each network, the outcome of its adapter's
 * initialization. NetworkInitResult.create turns an adapter's Either into Success, or into Failure
 * carrying the error converted by toInstanceError.
 */
package com.drabenex.xmediator.core.api.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError

sealed class InitResult {
    object Success : InitResult() {
        /**
         * Overridden because an object's default string would carry its class name and a hash.
         */
        override fun toString() = "Success"
    }

    sealed class Error : InitResult() {
        object ReInit : Error() {
            override fun toString() = "ReInit"
        }

        object RequestFailed : Error() {
            override fun toString() = "RequestFailed"
        }
    }
}

/**
 * The result of the initialization of each network the backend listed.
 */
class MediationResult(val networks: List<NetworkInitResult>) {
    override fun toString() = "MediationResult(networks=$networks)"
}

sealed class NetworkInitResult {
    abstract val name: String

    data class Success(override val name: String) : NetworkInitResult()

    data class Failure(override val name: String, val error: InstanceError) : NetworkInitResult()

    companion object {
        /**
         * Example: an Either.Error for network "x" becomes Failure("x", converted error), and an
         * Either.Success becomes Success("x").
         */
        fun create(name: String, result: Either<AdapterLoadError, Unit>): NetworkInitResult = when (result) {
            is Either.Success -> Success(name)
            is Either.Error -> Failure(name, result.error.toInstanceError())
        }
    }
}
