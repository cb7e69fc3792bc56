/*
 * Started with an activity passed only through a weak reference, not a strong one.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import android.app.Activity
import java.lang.ref.WeakReference

internal interface GestureDetector {
    fun start(activityWeakReference: WeakReference<Activity>)
}
