/*
 * For each backend partner, decides whether its adapter is in the app by loading the partner's
 * class name on the IO dispatcher. It builds a Successful status with versions, or a
 * MissingAdapter status, using the partner's name for both name fields.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionsProvider
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import kotlinx.coroutines.withContext

/**
 * A network's adapter is in the app when its class can be loaded. Its version comes from the app manifest
 * (see AdapterVersionsProvider): the SDK version is the adapter version without its last number.
 */
internal class ReflectionNetworkStatusMapperService(
    private val adapterVersionsProvider: AdapterVersionsProvider?,
    private val coroutineDispatchers: CoroutineDispatchers,
) : NetworkStatusMapperService {

    override suspend fun toNetworksStatus(partners: List<Partner>): List<NetworkStatus> {
        // The whole mapping, class loading included, runs on the IO dispatcher, and the caller
        // resumes with the finished list.
        return withContext(coroutineDispatchers.IO) {
            // map keeps the input order and yields one status per partner, so an empty partner
            // list gives an empty result.
            partners.map { partner ->
                try {
                    Class.forName(partner.classname)
                    // A null provider, or a class name with no entry, yields null, and both
                    // versions then become NOT_AVAILABLE.
                    val adapterVersion = adapterVersionsProvider?.adapterVersions?.get(partner.classname)
                    NetworkStatus.Successful(
                        networkName = partner.name,
                        sdkVersion = adapterVersion?.substringBeforeLast('.') ?: NOT_AVAILABLE,
                        adapterVersion = adapterVersion ?: NOT_AVAILABLE,
                        partnerName = partner.name
                    )
                } catch (e: ClassNotFoundException) {
                    // Only ClassNotFoundException marks an adapter as missing; any other throwable
                    // from forName leaves the map and ends the whole call.
                    NetworkStatus.MissingAdapter(
                        networkName = partner.name,
                        partnerName = partner.name
                    )
                }
            }
        }
    }

    private companion object {
        const val NOT_AVAILABLE = "N/D"
    }
}
