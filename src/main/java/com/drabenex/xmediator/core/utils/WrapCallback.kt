/*
 * Turns a callback-style API into a suspending call. The caller's block runs in a new coroutine on
 * the given context and receives a SafeContinuation. The first resume or failure, or an exception
 * thrown by the block itself, completes the suspended caller.
 */
package com.drabenex.xmediator.core.utils

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

suspend inline fun <T> wrapCallback(
    context: CoroutineContext,
    crossinline block: (callback: SafeContinuation<T>) -> Unit
): T = suspendCancellableCoroutine { continuation ->
    CoroutineScope(context).launch {
        try {
            block(object : SafeContinuation<T> {

                override fun resume(value: T) {
                    // isActive turns false once the continuation is resumed or cancelled, so a
                    // second or late callback is dropped instead of resuming twice.
                    if (continuation.isActive) {
                        safeCall {
                            continuation.resumeWith(Result.success(value))
                        }
                    }
                }

                override fun resumeWithException(throwable: Throwable) {
                    if (continuation.isActive) {
                        safeCall {
                            continuation.resumeWith(Result.failure(throwable))
                        }
                    }
                }
            })
        } catch (exception: Throwable) {
            // An exception thrown directly by block fails the caller, unless a result was already
            // delivered through the callback.
            if (continuation.isActive) {
                safeCall {
                    continuation.resumeWith(Result.failure(exception))
                }
            }
        }
    }
}
