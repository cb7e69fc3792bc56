/*
 * Lists the reasons a load can fail; each case has a fixed or derived message, and toString
 * returns that message.
 */
package com.drabenex.xmediator.core.api.entities

sealed class LoadError {
    abstract val message: String

    override fun toString(): String = message

    object NoFill : LoadError() {
        override val message: String = "No fill."
    }

    object AlreadyUsed : LoadError() {
        override val message: String = "Already used."
    }

    data class RequestFailed(val httpError: HttpError) : LoadError() {
        override val message: String
            get() = "Request failed: ${httpError.message}"

        /**
         * A data class generates its own toString, so this override is needed to keep returning
         * the message.
         */
        override fun toString(): String = message
    }
}
