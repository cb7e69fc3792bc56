/*
 * Describes the connection: its type at every level, the carrier name from MEDIUM, and whether it
 * is metered at HIGH. initialize fetches the connectivity and telephony managers, and close drops
 * both. With them missing, the type is unknown, the carrier is an empty string and the metered
 * entry is left out, so every lookup tolerates a provider that was never initialized.
 */
package com.drabenex.android.xmediator.device_properties.device.network

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key

public class NetworkProvider(
    private val infoLevel: InfoLevel = InfoLevel.HIGH
) : PropertyProvider {

    private var connectivityManager: ConnectivityManager? = null
    private var telephonyManager: TelephonyManager? = null

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any> {
        // UNSET falls back to the constructor's level, which is HIGH by default.
        val currentLevel = if (infoLevel == InfoLevel.UNSET) this.infoLevel else infoLevel
        return getLowNetworkInfo() +
                getMediumNetworkInfo(currentLevel) +
                getHighNetworkInfo(currentLevel)
    }

    override fun initialize(application: Application) {
        connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        telephonyManager = application.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }

    override fun close() {
        connectivityManager = null
        telephonyManager = null
    }

    private fun getHighNetworkInfo(currentLevel: InfoLevel): Map<String, Any> {
        // runCatching turns an exception from the call into null, and a null result drops the
        // entry even at HIGH.
        val metered = runCatching { connectivityManager?.isActiveNetworkMetered }.getOrNull()
        return if (currentLevel >= InfoLevel.HIGH && metered != null) {
            mapOf(key(Key.NETWORK_METERED) to metered)
        } else emptyMap()
    }

    private fun getMediumNetworkInfo(currentLevel: InfoLevel): Map<String, Any> {
        return if (currentLevel >= InfoLevel.MEDIUM) {
            mapOf(key(Key.NETWORK_CARRIER) to (telephonyManager?.networkOperatorName ?: ""))
        } else emptyMap()
    }

    private fun getLowNetworkInfo(): Map<String, Any> {
        return mapOf(key(Key.NETWORK_CONNECTION_TYPE) to getConnectionType())
    }

    // Reading the active network needs ACCESS_NETWORK_STATE: without it the type is unknown
    private fun getConnectionType(): String = try {
        val manager = connectivityManager
        // A null manager makes capabilities null too, but the when tests the manager first, so
        // that case reports unknown rather than none.
        val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork)
        when {
            manager == null -> CONNECTION_UNKNOWN
            // Null capabilities from an existing manager report none.
            capabilities == null -> CONNECTION_NONE
            // Transports are tested in order, so a network with both Wi-Fi and cellular transports
            // reports wifi.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> CONNECTION_WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> CONNECTION_CELLULAR
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> CONNECTION_ETHERNET
            else -> CONNECTION_UNKNOWN
        }
    } catch (e: Exception) {
        // Any exception from the lookups reports unknown instead of failing the whole map.
        CONNECTION_UNKNOWN
    }

    public companion object {
        public const val CONNECTION_WIFI: String = "wifi"
        public const val CONNECTION_CELLULAR: String = "cellular"
        public const val CONNECTION_ETHERNET: String = "ethernet"
        public const val CONNECTION_NONE: String = "none"
        public const val CONNECTION_UNKNOWN: String = "unknown"
    }
}
