package com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action

import android.content.Context
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.utils.AdvertisingIdRetriever
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The app's details, ids and consent, each time the app details change (see GetAppInfoCollector).
 */
class GetAppInfo internal constructor(
    internal val context: Context,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    internal val xIfaProvider: XIfaProvider,
    consentInformationRepository: ConsentInformationRepository,
    internal val advertisingIdRetriever: AdvertisingIdRetriever = AdvertisingIdRetriever(),
) {
    /**
     * The constructor parameter is kept under this internal name so that GetAppInfoCollector,
     * which receives this object, can read it.
     */
    internal val consentRepository: ConsentInformationRepository = consentInformationRepository

    /**
     * A cold flow: each collector of execute starts its own collection of appDetails, which lasts
     * as long as that upstream flow does.
     */
    fun execute(): Flow<AppInfoUI> = flow {
        // The collector is handed the outer flow's FlowCollector to emit AppInfoUI values
        // downstream, and this action to reach its internal context, providers and consent
        // repository.
        debuggingSuiteRepository.appDetails.collect(GetAppInfoCollector(this, this@GetAppInfo))
    }
}
