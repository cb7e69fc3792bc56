/*
 * Finds the static addMetadata method on Bugsnag that takes two Strings and an Any, using
 * reflection, and returns that Method for callers to invoke.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.trackers

import java.lang.reflect.Method

// Looks up Bugsnag.addMetadata reflectively; null when Bugsnag is not available
internal object BugsnagHelperBugsnagAddMetadataMethodClosure : () -> Method? {
    override fun invoke(): Method? {
        return try {
            // Both ClassNotFoundException and NoSuchMethodException end up as null, and each call
            // repeats the lookup.
            Class.forName("com.bugsnag.android.Bugsnag").getMethod(
                "addMetadata",
                String::class.java,
                String::class.java,
                Any::class.java,
            )
        } catch (e: Exception) {
            null
        }
    }
}
