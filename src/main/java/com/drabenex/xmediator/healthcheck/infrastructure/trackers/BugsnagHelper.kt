package com.drabenex.xmediator.healthcheck.infrastructure.trackers

import java.lang.reflect.Method

/***
 *  Like FirebaseHelper: reaches Bugsnag by reflection, so the app need not embed it.
 */
internal class BugsnagHelper {

    /**
     * Looked up once on first use; stays null, and the calls are skipped, when Bugsnag is absent.
     */
    private val bugsnagAddMetadataMethod: Method? by lazy(BugsnagHelperBugsnagAddMetadataMethodClosure)

    private val bugsnagClearMetadataMethod: Method? by lazy(BugsnagHelperBugsnagClearMetadataMethodClosure)

    // A null value removes the key
    fun addMetadata(key: String, value: String?) {
        // runCatching keeps any reflective failure from reaching the caller.
        runCatching {
            if (value != null) {
                bugsnagAddMetadataMethod?.invoke(null, SECTION, key, value)
            } else {
                bugsnagClearMetadataMethod?.invoke(null, SECTION, key)
            }
        }
    }

    companion object {
        private const val SECTION = "XMediator"
    }
}
