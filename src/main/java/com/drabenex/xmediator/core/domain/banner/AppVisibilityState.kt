/*
 * Turns process lifecycle start and stop events into a cold flow of foreground and background
 * values.
 */
package com.drabenex.xmediator.core.domain.banner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

/**
 * Emits when the app moves to the foreground or the background.
 */
class AppVisibilityState {
    /**
     * Each collector registers its own observer, and awaitClose removes it when collection ends. A
     * newly added observer receives the events that catch it up to the current state, so a
     * collector in the foreground gets Foreground at once.
     */
    val appVisibilityFlow: Flow<AppVisibility> = callbackFlow {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> trySend(AppVisibility.Foreground)
                Lifecycle.Event.ON_STOP -> trySend(AppVisibility.Background)
                else -> Unit
            }
        }
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        lifecycle.addObserver(observer)
        awaitClose { lifecycle.removeObserver(observer) }
    }.flowOn(Dispatchers.Main)
}
