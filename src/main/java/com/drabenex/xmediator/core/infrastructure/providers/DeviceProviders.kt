/*
 * Describes the device and app state for backend requests. DeviceProviderDefault builds a fresh
 * Device snapshot on each call to get, using locale, build properties, display metrics, memory
 * info, connectivity and the two advertising ids. AppStatusProviderDefault reports foreground or
 * background from the process lifecycle.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.core.domain.tracking.Device
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.utils.AdvertisingIdRetriever
import java.util.Locale

/**
 * Describes the device for the backend's requests.
 */
internal class DeviceProviderDefault(
    private val context: Context,
    private val xIfaProvider: XIfaProvider,
    private val advertisingIdRetriever: AdvertisingIdRetriever = AdvertisingIdRetriever(),
) : DeviceProvider {

    override suspend fun get(): Device {
        val metrics = context.resources.displayMetrics
        val configuration = context.resources.configuration
        // getMemoryInfo fills the object passed to it in place, which is why also is used.
        val memory = ActivityManager.MemoryInfo().also {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
        }
        // Country and language both come from the default Locale at call time, so they follow any
        // locale change made while the app runs.
        return Device(
            country = Locale.getDefault().country,
            ua = System.getProperty("http.agent").orEmpty(),
            deviceType = if (configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP) "tablet" else "phone",
            orientation = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait",
            make = Build.MANUFACTURER,
            model = Build.MODEL,
            os = "android",
            osv = Build.VERSION.RELEASE,
            osvr = Build.VERSION.SDK_INT.toString(),
            hwv = Build.HARDWARE,
            h = metrics.heightPixels,
            w = metrics.widthPixels,
            ppi = metrics.densityDpi,
            ifa = advertisingIdRetriever.retrieveAdvertisingId(context),
            xifa = xIfaProvider.provide(),
            connectionType = connectionType(),
            memoryTotal = (memory.totalMem / MEGABYTE).toInt(),
            memoryFree = (memory.availMem / MEGABYTE).toInt(),
            memoryThreshold = (memory.threshold / MEGABYTE).toInt(),
            language = Locale.getDefault().language,
        )
    }

    /**
     * The order of checks matters: a network with both Wi-Fi and cellular transports reports wifi.
     * No active network gives none, and any exception gives unknown.
     */
    private fun connectionType(): String = try {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        when {
            capabilities == null -> "none"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            else -> "other"
        }
    } catch (e: Exception) {
        "unknown"
    }

    private companion object {
        const val TABLET_MIN_WIDTH_DP = 600
        /**
         * An Int; because totalMem and the other memory fields are Long, each division is done in
         * Long before toInt.
         */
        const val MEGABYTE = 1024 * 1024
    }
}

internal class AppStatusProviderDefault : AppStatusProvider {
    override suspend fun get(): AppStatus {
        // STARTED and RESUMED read as foreground; CREATED, INITIALIZED and DESTROYED read as
        // background.
        val state = ProcessLifecycleOwner.get().lifecycle.currentState
        return AppStatus(if (state.isAtLeast(Lifecycle.State.STARTED)) "foreground" else "background")
    }
}
