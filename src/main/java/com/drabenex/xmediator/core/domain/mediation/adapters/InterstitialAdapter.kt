package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

/**
 * A network's fullscreen ad: the SDK calls load, show and destroy; the network implements the on* steps.
 */
abstract class InterstitialAdapter : Loadable, Showable {
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    abstract val isReady: Boolean

    abstract fun onLoad()

    abstract fun onShowed(activity: Activity)

    open fun onDestroy() {}

    override fun load() = onLoad()

    fun show(activity: Activity) = onShowed(activity)

    override fun destroy() = onDestroy()
}
