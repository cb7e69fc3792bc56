/*
 * Serves as the single process-wide SessionParamsRepository, holding session settings as mutable
 * properties. Each property starts at a fixed default, which readers see until something assigns a
 * new value.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams

internal object SessionParamsRepositoryDefault : SessionParamsRepository {
    override var sessionId = ""
    override var initParams: InitParams = InitParams(5000L, 5000L)
    override var statsParams = StatsParams(24, 168)
    override var partners: List<Partner> = emptyList()

    /**
     * The general retry setting starts from the banner default, while fullscreen ads get their own
     * setting; both are typed as the Enabled variant, so only enabled configurations can be
     * assigned here.
     */
    override var retryLoadConfiguration: RetryLoadConfiguration.Enabled = RetryLoadConfiguration.bannerDefault()

    override var fullscreenAdsRetryConfiguration: RetryLoadConfiguration.Enabled =
        RetryLoadConfiguration.fullscreenAdsDefault()
}
