/*
 * A sealed error-or-value type whose combinators act on the success side and pass an Error through
 * unchanged. Because both type parameters are covariant, Success and Error, typed with Nothing,
 * fit any Either.
 */
package com.drabenex.xmediator.core.domain.core

/**
 * The result of an operation: either an error or a success value.
 */
sealed class Either<out E, out V> {
    data class Success<out V>(val value: V) : Either<Nothing, V>()

    data class Error<out E>(val error: E) : Either<E, Nothing>()

    /**
     * An Error is returned as it is, so a chain of flatMap calls stops at the first error and
     * later transforms never run.
     */
    inline fun <R> flatMap(transform: (V) -> Either<@UnsafeVariance E, R>): Either<E, R> = when (this) {
        is Success -> transform(value)
        is Error -> this
    }

    inline fun <R> map(transform: (V) -> R): Either<E, R> = when (this) {
        is Success -> Success(transform(value))
        is Error -> this
    }

    /**
     * Another name for map.
     */
    inline fun <R> mapSuccess(transform: (V) -> R): Either<E, R> = map(transform)

    inline fun <R> fold(ifError: (E) -> R, ifSuccess: (V) -> R): R = when (this) {
        is Success -> ifSuccess(value)
        is Error -> ifError(error)
    }

    inline fun getOrElse(onError: (E) -> @UnsafeVariance V): V = when (this) {
        is Success -> value
        is Error -> onError(error)
    }
}

fun <V> success(value: V): Either<Nothing, V> = Either.Success(value)

fun <E> error(value: E): Either<E, Nothing> = Either.Error(value)

/**
 * Extension twin of the member flatMap; a member wins over an extension with the same signature,
 * so calls on an Either resolve to the member.
 */
inline fun <E, V, R> Either<E, V>.flatMap(transform: (V) -> Either<E, R>): Either<E, R> = when (this) {
    is Either.Success -> transform(value)
    is Either.Error -> this
}
