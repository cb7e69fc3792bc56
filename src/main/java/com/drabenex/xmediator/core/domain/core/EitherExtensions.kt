/*
 * Lets any value be wrapped as Success or Error by calling on it, for example 5.success() or
 * 5.success.
 */
package com.drabenex.xmediator.core.domain.core

fun <V> V.success(): Either<Nothing, V> = Either.Success(this)

fun <E> E.error(): Either<E, Nothing> = Either.Error(this)

val <V> V.success: Either<Nothing, V>
    get() = Either.Success(this)
