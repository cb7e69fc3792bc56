/*
 * Finds the static clearMetadata method on Bugsnag that takes two Strings, using reflection, and
 * returns that Method for callers to invoke.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.trackers

import java.lang.reflect.Method

// Looks up Bugsnag.clearMetadata reflectively; null when Bugsnag is not available
internal object BugsnagHelperBugsnagClearMetadataMethodClosure : () -> Method? {
    override fun invoke(): Method? {
        return try {
            // A missing class or a different signature is caught and gives null, and the lookup
            // runs again on every invocation.
            Class.forName("com.bugsnag.android.Bugsnag").getMethod(
                "clearMetadata",
                String::class.java,
                String::class.java,
            )
        } catch (e: Exception) {
            null
        }
    }
}
