package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.lang.ref.WeakReference

private const val CREATE_TIMEOUT_MILLIS = 5_000L

/**
 * An invisible activity of the SDK's own (toggle `xmediator_use_mediation_activity`): XMediatorAds creates its ads
 * with it instead of the app's activity. It runs in a task of its own, which it sends to the back as soon as it is
 * created, so the app stays in front while this activity lives on.
 */
class MediationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before created completes, so a caller resumed in createAndWait already finds
        // current.
        current = this
        created.complete(Unit)
        moveTaskToBack(true)
    }

    override fun onDestroy() {
        // If an older instance is destroyed after a newer one was created, the newer reference
        // stays in place.
        if (current === this) reference = WeakReference(null)
        super.onDestroy()
    }

    companion object {
        /**
         * Weak, so holding it never keeps a destroyed activity alive.
         */
        private var reference = WeakReference<Activity>(null)
        private var created = CompletableDeferred<Unit>()

        internal var current: Activity?
            get() = reference.get()
            private set(value) {
                reference = WeakReference(value)
            }

        /**
         * Starts the MediationActivity from [activity] and waits (up to 5 s) until it is created.
         */
        suspend fun createAndWait(activity: Activity) {
            // Nothing is started while one instance lives.
            if (current != null) return
            // A fresh deferred on each call, because an already completed one would end the wait
            // at once. It is replaced before startActivity so that onCreate completes this one.
            created = CompletableDeferred()
            withContext(Dispatchers.Main) {
                activity.startActivity(
                    Intent(activity, MediationActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                )
            }
            // After 5 s this returns without an error, and current may still be null.
            withTimeoutOrNull(CREATE_TIMEOUT_MILLIS) { created.await() }
        }
    }
}
