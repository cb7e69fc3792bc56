/*
 * Decorates another NetworkStatusMapperService by running it on the IO dispatcher. When the
 * Meta-via-AdMob debug toggle is on, it appends one extra status describing that adapter. The
 * extra entry is built by reflection: it checks that the adapter class can be loaded and reads
 * version strings from two static BuildConfig fields, so nothing here links against those
 * libraries.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import kotlinx.coroutines.withContext

internal class MetaViaAdMobNetworkStatusMapperService(
    private val networkStatusMapperService: NetworkStatusMapperService,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val isMetaViaAdMobDebugEnabled: () -> Boolean = { XMediatorToggles.isMetaViaAdMobDebugEnabled() }
): NetworkStatusMapperService {

    override suspend fun toNetworksStatus(partners: List<Partner>): List<NetworkStatus> {
        return withContext(coroutineDispatchers.IO) {
            val list = networkStatusMapperService.toNetworksStatus(partners)

            if (isMetaViaAdMobDebugEnabled()) {
                // Builds a new list with the extra status placed after the delegate's entries.
                list + addMetaViaAdMobAdapter()
            } else {
                list
            }
        }
    }

    private fun addMetaViaAdMobAdapter(): NetworkStatus {
        // A ClassNotFoundException from either version lookup also lands in the first catch, so a
        // missing Meta BuildConfig reports MissingAdapter with no error text; a missing field or a
        // non-String value falls to the second catch and does carry one.
        return try {
            Class.forName(ADMOB_META_ADAPTER_CLASSNAME)

            NetworkStatus.Successful(
                networkName = NETWORK_LABEL,
                sdkVersion = getMetaSDKVersion(),
                adapterVersion = getGoogleAdapterForMetaVersion(),
                partnerName = NETWORK_LABEL
            )
        } catch (e: ClassNotFoundException) {
            NetworkStatus.MissingAdapter(
                networkName = NETWORK_LABEL,
                partnerName = NETWORK_LABEL
            )
        } catch (e: Exception) {
            NetworkStatus.MissingAdapter(
                networkName = NETWORK_LABEL,
                partnerName = NETWORK_LABEL,
                error = "Failed to retrieve adapter info."
            )
        }
    }

    private fun getGoogleAdapterForMetaVersion(): String {
        val buildConfigClass = Class.forName(ADMOB_META_BUILD_CONFIG_CLASSNAME)
        val versionField = buildConfigClass.getField(GOOGLE_ADAPTER_VERSION_FIELD)
        // get(null) reads a static field; the cast throws if the value is not a String.
        return versionField.get(null) as String
    }

    private fun getMetaSDKVersion(): String {
        val buildConfigClass = Class.forName(META_BUILD_CONFIG_CLASSNAME)
        val versionField = buildConfigClass.getField(META_SDK_VERSION_FIELD)
        return versionField.get(null) as String
    }

    private companion object {
        const val ADMOB_META_ADAPTER_CLASSNAME =
            "com.google.ads.mediation.facebook.FacebookMediationAdapter"
        const val GOOGLE_ADAPTER_VERSION_FIELD = "ADAPTER_VERSION"
        const val META_BUILD_CONFIG_CLASSNAME = "com.facebook.ads.BuildConfig"
        const val META_SDK_VERSION_FIELD = "VERSION_NAME"
        const val ADMOB_META_BUILD_CONFIG_CLASSNAME =
            "com.google.ads.mediation.facebook.BuildConfig"

        const val NETWORK_LABEL = "MetaViaAdMob"
    }
}
