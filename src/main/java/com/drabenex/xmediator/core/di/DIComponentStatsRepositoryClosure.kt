/*
 * Returns a new StatsRepositoryDefault, built with no arguments, every time it is invoked.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.stats.StatsRepositoryDefault

internal object DIComponentStatsRepositoryClosure : () -> StatsRepositoryDefault {
    override fun invoke(): StatsRepositoryDefault {
        return StatsRepositoryDefault()
    }
}
