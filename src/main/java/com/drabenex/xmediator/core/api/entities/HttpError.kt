/*
 * Models an HTTP failure as either a socket timeout with a fixed message or any other error
 * carrying its own message.
 */
package com.drabenex.xmediator.core.api.entities

sealed class HttpError {
    abstract val message: String

    object SocketTimeout : HttpError() {
        override val message: String = "Socket timeout."
    }

    data class Unexpected(override val message: String) : HttpError()
}
