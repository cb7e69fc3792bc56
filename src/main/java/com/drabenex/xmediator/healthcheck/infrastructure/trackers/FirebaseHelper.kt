/*
 * Reaches Firebase Crashlytics through reflection, so this module needs no compile-time dependency
 * on it. The singleton and its setCustomKey method are looked up once and cached, while
 * didCrashOnPreviousExecution is looked up again on every call. When the class or a method is
 * absent, or a call throws, the helper falls back to false or does nothing.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.trackers

import java.lang.reflect.Method

/***
 *  Since the healthcheck module does not depends on the firebase module
 *  They are loosed coupled via this Helper, this will use reflection to access to Firebase Crashlytics.
 */
internal class FirebaseHelper {

    /**
     * Calls the static getInstance and yields null when the class is missing or the call throws.
     */
    private val firebaseInstance by lazy {
        runCatching {
            Class.forName(FIREBASE_CLASSNAME)
                .getMethod("getInstance").invoke(null)
        }.getOrNull()
    }

    /**
     * Resolved once. It is null when there is no instance or the method signature is not found.
     */
    private val firebaseSetCustomKeyMethod: Method? by lazy {
        try {
            firebaseInstance?.javaClass?.getMethod(
                "setCustomKey",
                String::class.java,
                String::class.java
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * This is a getter rather than a lazy value, so the method lookup is repeated on each access.
     */
    private val firebaseDidCrashOnPreviousExecutionMethod: Method?
        get() = try {
            firebaseInstance?.javaClass?.getMethod(
                "didCrashOnPreviousExecution"
            )
        } catch (e: Exception) {
            null
        }

    fun didCrashOnPreviousExecution(): Boolean {
        val default = false
        return try {
            // An unresolved method, a null result or a non-Boolean result all give false.
            firebaseDidCrashOnPreviousExecutionMethod?.invoke(firebaseInstance) as? Boolean ?: default
        } catch (e: Exception) {
            default
        }
    }

    fun setCustomKey(key: String, value: String?) {
        runCatching {
            // Any exception from the call is discarded, and an unresolved method makes this a
            // no-op.
            firebaseSetCustomKeyMethod?.invoke(firebaseInstance, key, value)
        }
    }

    companion object {
        private const val FIREBASE_CLASSNAME = "com.google.firebase.crashlytics.FirebaseCrashlytics"
    }

}
