/*
 * A network list row, and whether that network is under test.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

data class NetworkUI(
    val id: String,
    val name: String,
    val isSelected: Boolean,
)
