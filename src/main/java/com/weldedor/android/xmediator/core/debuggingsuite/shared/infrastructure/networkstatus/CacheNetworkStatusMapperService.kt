/*
 * Wraps another NetworkStatusMapperService and keeps only its most recent answer. If the partner
 * list matches the previous one as a multiset, the stored statuses are returned without calling
 * the wrapped mapper. Otherwise both the stored list and the stored result are replaced, and all
 * of this runs on the IO dispatcher.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import kotlinx.coroutines.withContext

internal class CacheNetworkStatusMapperService(
    private val networkStatusMapperService: NetworkStatusMapperService,
    private val coroutineDispatchers: CoroutineDispatchers,
) : NetworkStatusMapperService {

    private var savedPartners: List<Partner> = emptyList()
    private var savedNetworkStatuses: List<NetworkStatus> = emptyList()
    override suspend fun toNetworksStatus(partners: List<Partner>): List<NetworkStatus> {
        return withContext(coroutineDispatchers.IO) {
            if (partners.areSaved())
                savedNetworkStatuses
            else
                networkStatusMapperService.toNetworksStatus(partners).also {
                    savedNetworkStatuses = it
                    savedPartners = partners
                }
        }
    }

    // Same partners regardless of order, counting repeated ones
    private fun List<Partner>.areSaved(): Boolean {
        if (savedPartners.size != size)
            return false
        val result = toMutableList()
        // Each saved partner must remove one matching copy, for example saved [A,B,A] matches
        // [A,A,B], but against [A,B,B] the second A finds nothing and fails.
        if (!savedPartners.all { result.remove(it) }) {
            return false
        }
        return true
    }
}
