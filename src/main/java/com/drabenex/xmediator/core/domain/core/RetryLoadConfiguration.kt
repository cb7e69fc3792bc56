package com.drabenex.xmediator.core.domain.core

/**
 * How a failed load is retried: after initialDelay ms, each next delay multiplied, up to maxDelay ms.
 */
sealed class RetryLoadConfiguration {
    object Disabled : RetryLoadConfiguration()

    data class Enabled(
        val initialDelay: Int,
        val multiplier: Double,
        val maxDelay: Int,
    ) : RetryLoadConfiguration()

    companion object {
        fun bannerDefault() = Enabled(initialDelay = 10_000, multiplier = 2.0, maxDelay = 60_000)

        fun fullscreenAdsDefault() = Enabled(initialDelay = 10_000, multiplier = 2.0, maxDelay = 60_000)
    }
}
