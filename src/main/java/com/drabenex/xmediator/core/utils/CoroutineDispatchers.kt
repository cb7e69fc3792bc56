/*
 * Groups the coroutine dispatchers in one injectable object; io and IO are the same
 * Dispatchers.IO.
 */
package com.drabenex.xmediator.core.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class CoroutineDispatchers {
    val main: CoroutineDispatcher = Dispatchers.Main
    val IO: CoroutineDispatcher = Dispatchers.IO
    val io: CoroutineDispatcher get() = IO
    val computation: CoroutineDispatcher = Dispatchers.Default
}
