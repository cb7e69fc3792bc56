package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

/**
 * Whether the adapter of a network the backend listed is in the app.
 */
sealed class NetworkStatus {
    data class Successful(
        val networkName: String,
        val sdkVersion: String,
        val adapterVersion: String,
        val partnerName: String,
    ) : NetworkStatus() {
        // The name the waterfall instances of this network carry
        val name: String get() = networkName
        val id: String get() = partnerName
    }

    data class MissingAdapter(
        val networkName: String,
        val partnerName: String,
        val error: String = "Adapter not found.",
    ) : NetworkStatus() {
        val name: String get() = networkName
    }
}
