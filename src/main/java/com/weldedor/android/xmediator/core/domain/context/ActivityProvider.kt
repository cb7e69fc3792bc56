package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The activity XMediatorAds creates and shows its ads with.
 */
internal interface ActivityProvider {
    fun get(): Activity?
}

/**
 * The activity XMediatorAds was started with.
 */
internal class DefaultActivityProvider(weakActivity: Activity) : ActivityProvider {
    private val activity = WeakReference(weakActivity)

    override fun get(): Activity? = activity.get()
}

/**
 * The SDK's own [MediationActivity], once it has been created.
 */
internal class MediationActivityProvider : ActivityProvider {
    override fun get(): Activity? = MediationActivity.current
}

/**
 * The default activity until [removeDefaultActivity] (called once the MediationActivity exists), then the
 * MediationActivity.
 */
internal class ToggleableActivityProvider(
    private val mediationActivityProvider: MediationActivityProvider,
    defaultActivityProvider: DefaultActivityProvider,
) : ActivityProvider {
    @Volatile
    private var defaultActivityProvider: DefaultActivityProvider? = defaultActivityProvider

    fun removeDefaultActivity() {
        defaultActivityProvider = null
    }

    override fun get(): Activity? = defaultActivityProvider?.get() ?: mediationActivityProvider.get()
}
