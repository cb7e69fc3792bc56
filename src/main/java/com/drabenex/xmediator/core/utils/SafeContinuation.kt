package com.drabenex.xmediator.core.utils

/**
 * A continuation that can be resumed only once; later calls are ignored.
 */
interface SafeContinuation<T> : (T) -> Unit {
    fun resume(value: T)

    fun resumeWithException(throwable: Throwable)

    override fun invoke(value: T) = resume(value)
}
