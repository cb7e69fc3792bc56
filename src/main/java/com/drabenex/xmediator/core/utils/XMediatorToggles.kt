/*
 * Holds two sets of string flags, one filled through the public setToggles and one through the
 * internal setter, and answers each feature question by checking whether a name is in either set.
 * Each setter replaces only its own set, so public and internal flags never overwrite each other.
 * Getters that negate isEnabled are on by default and switched off by a _disabled name; the others
 * stay off until their name is present. Getters read the sets on every access, so a later
 * setToggles call changes their answers at once.
 */
package com.drabenex.xmediator.core.utils

import java.util.Locale

object XMediatorToggles {

    /**
     * Flags supplied by the host app.
     */
    private val toggles = mutableSetOf<String>()

    /**
     * Flags set from inside the module; kept apart so that setToggles cannot clear them.
     */
    private val internalToggles = mutableSetOf<String>()

    @JvmStatic
    fun setToggles(toggles: Set<String>) {
        // Clearing before adding makes each call a full replacement: an empty set turns every
        // public flag off, and a name repeated in the input is stored once.
        this.toggles.clear()
        this.toggles.addAll(toggles)
    }

    internal fun setInternalToggles(toggles: Set<String>) {
        this.internalToggles.clear()
        this.internalToggles.addAll(toggles)
    }

    /**
     * The union is a new set, so a name present in both sources appears once.
     */
    internal fun getAll(): Set<String> {
        return toggles + internalToggles
    }

    /**
     * Matching is exact and case-sensitive, so callers must pass names exactly as checked here.
     */
    private fun isEnabled(toggle: String): Boolean {
        return (toggle in toggles) || (toggle in internalToggles)
    }

    /**
     * Default-on pattern: true while no flag is set, false once
     * xmediator_device_properties_tracking_disabled is added.
     */
    internal val devicePropertiesEnabled: Boolean get() = !isEnabled("xmediator_device_properties_tracking_disabled")

    internal fun getHealthTrackingEnabled(): Boolean = isEnabled("xmediator_health_tracking_enabled")

    internal val detectStrictModeViolationsEnabled: Boolean get() =
        isEnabled("xmediator_detect_strict_mode_violations_enabled")

    internal val statsLocalEnabled: Boolean get() = !isEnabled("xmediator_historic_cpm_load_stats_properties_disabled")

    internal val bannerAppBidderSizeEnabled: Boolean get() = !isEnabled("xmediator_banner_app_bidder_size_disabled")

    /**
     * The property name already says disabled, so it is true only when the flag is present;
     * isRemoteLoggingDisabled and isLatencyFixDisabled work the same way.
     */
    internal val bannerExponentialBackoffDisabled: Boolean get() =
        isEnabled("xmediator_banner_exponential_backoff_disabled")

    internal fun getBannerRequestCancellingFixEnabled(): Boolean =
        !isEnabled("xmediator_banner_request_cancelling_fix_disabled")

    internal val trackingEnabled: Boolean get() = !isEnabled("xmediator_tracking_disabled")

    internal fun getFullscreenRelaxedStateMachineEnabled(): Boolean =
        isEnabled("xmediator_fullscreen_relaxed_state_machine_enabled")

    internal val crashTrackingEnabled: Boolean get() = !isEnabled("xmediator_crash_tracking_disabled")

    internal val anrTrackingEnabled: Boolean get() = !isEnabled("xmediator_anr_tracking_disabled")

    internal fun trackNetworkSdkFullscreenImpressionEnabled(networkName: String?): Boolean =
        trackNetworkSdkImpressionEnabled(networkName, "fullscreen")

    internal fun trackNetworkSdkBannerImpressionEnabled(networkName: String?): Boolean =
        trackNetworkSdkImpressionEnabled(networkName, "banner")

    /**
     * Opt-in per ad type: true only if the all-networks or the network-specific _enabled flag is
     * present and the network-specific _disabled flag is absent. Example: with
     * xmediator_all_networks_sdk_banner_impression_enabled and
     * xmediator_netx_sdk_banner_impression_disabled set, networkName "NetX" gives false and any
     * other name gives true.
     */
    private fun trackNetworkSdkImpressionEnabled(networkName: String?, adType: String): Boolean {
        // A null network name gives false even when the all-networks flag is set.
        if (networkName == null) {
            return false
        }
        // A fixed English locale keeps the built names stable on devices whose default locale
        // lowercases letters differently, such as the Turkish dotted I.
        val name = networkName.lowercase(Locale.ENGLISH)
        val adTypeEnabled =
            isEnabled("xmediator_all_networks_sdk_${adType}_impression_enabled") ||
                isEnabled("xmediator_${name}_sdk_${adType}_impression_enabled")
        // The disabled check wins over either enabled flag, so one network can be excluded from an
        // all-networks opt-in.
        val adTypeDisable = isEnabled("xmediator_${name}_sdk_${adType}_impression_disabled")
        return adTypeEnabled && !adTypeDisable
    }

    internal fun isConsentInformationEnabled(): Boolean = !isEnabled("xmediator_consent_information_disabled")

    internal fun isCMPConsentStringEnabled(): Boolean = !isEnabled("xmediator_consent_strings_disabled")

    internal val isTraceabilityHeadersEnabled: Boolean get() = !isEnabled("xmediator_traceability_headers_disabled")

    internal val isSendReportsToApiEnabled: Boolean get() = !isEnabled("xmediator_send_error_reports_to_api_disabled")

    internal val isSendReportsRetryEnabled: Boolean get() = !isEnabled("xmediator_send_error_reports_retry_disabled")

    internal val isPopulateExtrasEnabled: Boolean get() = isEnabled("xmediator_populate_extras_enabled")

    internal fun isRemoteLoggingDisabled(): Boolean = isEnabled("xmediator_remote_logging_disabled")

    internal val isAllowBannerDisableAutorefresh: Boolean get() = isEnabled("xmediator_allow_banner_disable_autorefresh")

    internal val isLatencyFixDisabled: Boolean get() = isEnabled("xmediator_latency_fix_disabled")

    internal fun isBudgetDynamicStatsEnabled(): Boolean = isEnabled("xmediator_budget_dynamic_stats_enabled")

    internal val isCircuitBreakerEnabled: Boolean get() = !isEnabled("xmediator_is_circuit_breaker_disabled")

    internal fun isApplicationErrorTrackingEnabled(): Boolean =
        !isEnabled("xmediator_is_application_error_tracking_disabled")

    internal val isCleanWaterfallCacheEnabled: Boolean get() = !isEnabled("xmediator_is_clean_waterfall_cache_disabled")

    internal val initMessageLogEnabled: Boolean get() = !isEnabled("xmediator_init_message_log_disabled")

    internal val useMediationActivity: Boolean get() = isEnabled("xmediator_use_mediation_activity")

    internal fun isAllowBannerReloadingEnabled(): Boolean =
        !isEnabled("xmediator_allow_banner_ads_reloading_disabled")

    internal val isBufferEnabled: Boolean get() = !isEnabled("xmediator_buffer_disabled")

    internal val forceTestDevice: Boolean get() = isEnabled("xmediator_force_test_device")

    internal val isDebuggerSuiteEnabled: Boolean get() = !isEnabled("xmediator_debugger_suite_disabled")

    internal val isDebuggerSuiteShakeDetectionEnabled: Boolean get() =
        !isEnabled("xmediator_debugger_suite_shake_detection_disabled")

    internal fun isMetaViaAdMobDebugEnabled(): Boolean = isEnabled("xmediator_is_meta_via_admob_debug_enabled")

    internal val adapterVersionsEnabled: Boolean get() = !isEnabled("xmediator_adapter_versions_disabled")

    internal fun isBannerBlockDescendantsFocusabilityEnabled(): Boolean =
        !isEnabled("xmediator_banner_block_descendants_focusability_disabled")

    /**
     * Also false when xmediator_debugger_suite_disabled is set, because it requires the debugger
     * suite to be enabled.
     */
    internal val liveTestingEnabled: Boolean get() =
        !isEnabled("xmediator_live_testing_disabled") && isDebuggerSuiteEnabled

    internal fun isFastFirstImpressionEnabled(): Boolean =
        !isEnabled("xmediator_fast_first_impression_disabled")

    internal val isCleanSavedIsChildDirectedEnabled: Boolean get() =
        isEnabled("xmediator_clean_saved_is_child_directed_enabled")

    /**
     * This and the following flags have no xmediator_ prefix, so the host must pass the bare name,
     * for example banner_autorefresh_v2.
     */
    internal val isBannerAutorefreshV2Enabled: Boolean get() =
        isEnabled("banner_autorefresh_v2")

    internal val isBannerManualLoadForceAutorefreshEnabled: Boolean get() =
        isEnabled("banner_manual_load_force_autorefresh")

    internal fun isRequestBodyCompressionEnabled(): Boolean =
        isEnabled("request_body_compression")

    internal val isUnexpectedFailToLoadLogEnabled: Boolean get() =
        isEnabled("fullscreen_unexpected_fail_log")

    internal val isRecoveryUnexpectedFailEnabled: Boolean get() =
        isEnabled("fullscreen_recovery_unexpected_fail")
}
