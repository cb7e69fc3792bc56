/*
 * The states of the SDK start as the debugging suite tracks them.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

enum class InitializationStatus {
    NotInitialized,
    Initializing,
    Failed,
    Success,
}
