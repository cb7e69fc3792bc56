/*
 * Keeps the debugging suite's view of initialization in memory. The app details and the
 * initialization status live in state flows that start at null and NotInitialized. The partner
 * list of the last successful start is held beside them.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.InitializationStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

internal class InMemoryDebuggingSuiteRepository : DebuggingSuiteRepository {

    private val _appDetails = MutableStateFlow<AppDetails?>(null)
    /**
     * It is typed as Flow, so callers through the interface only read. As a StateFlow it gives
     * each new collector the current value and skips repeated equal values.
     */
    override val appDetails: Flow<AppDetails?> = _appDetails

    private val _initializationStatus = MutableStateFlow(InitializationStatus.NotInitialized)
    override val initializationStatus: Flow<InitializationStatus> = _initializationStatus

    @Volatile
    private var partners: List<Partner> = emptyList()

    override fun setAppDetails(appDetails: AppDetails) {
        _appDetails.value = appDetails
    }

    override fun setInitializationResult(result: Either<InitResult.Error, InitResponse>) {
        when (result) {
            is Either.Error -> _initializationStatus.value = InitializationStatus.Failed
            is Either.Success -> {
                // The partners are stored before Success is published, so a collector that reacts
                // to Success reads the new list.
                partners = result.value.partners
                _initializationStatus.value = InitializationStatus.Success
            }
        }
    }

    override fun partners(): List<Partner> = partners
}
