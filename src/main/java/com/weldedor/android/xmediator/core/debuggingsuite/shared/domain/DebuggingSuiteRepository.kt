package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import kotlinx.coroutines.flow.Flow

/**
 * What the core's initialization tells the debugging suite: the app details and the outcome of the last start.
 */
internal interface DebuggingSuiteRepository {
    val appDetails: Flow<AppDetails?>
    val initializationStatus: Flow<InitializationStatus>

    fun setAppDetails(appDetails: AppDetails)
    fun setInitializationResult(result: Either<InitResult.Error, InitResponse>)

    // The partners of the last successful initialization
    fun partners(): List<Partner>
}
