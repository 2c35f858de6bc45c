/*
 * Wraps a block or a transformation into a Kotlin Result, catching ordinary exceptions.
 * Cancellation and Errors still propagate, so coroutine cancellation keeps working.
 */
package com.quanerex.android.tokenization.extensions

import java.util.concurrent.CancellationException

@Suppress("TooGenericExceptionCaught", "UseCheckNotNull", "Rethrow")
internal inline fun <R> resultOf(block: () -> R): Result<R> {
    return try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}

/**
 * Same as above, but the block runs with the receiver as this.
 */
@Suppress("TooGenericExceptionCaught", "UseCheckNotNull", "Rethrow")
internal inline fun <T, R> T.resultOf(block: T.() -> R): Result<R> {
    return try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}

@Suppress("TooGenericExceptionCaught", "UseCheckNotNull", "Rethrow")
internal inline fun <R, T> Result<T>.mapResult(transform: (T) -> R): Result<R> {

    val innerResult = getOrNull()
    if (null != innerResult) {
        try {
            return Result.success(transform(innerResult))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }

    // Reached for a failure, or for a success holding null, where the check throws
    // IllegalStateException.
    val error = exceptionOrNull()
    checkNotNull(error) { "Unreachable state" }
    return Result.failure(error)
}
