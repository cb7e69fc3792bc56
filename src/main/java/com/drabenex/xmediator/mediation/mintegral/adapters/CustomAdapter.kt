package com.drabenex.xmediator.mediation.mintegral.adapters

import android.content.Context

// One Mintegral fullscreen handler (waterfall or server bid, interstitial or rewarded) behind one small interface
internal interface CustomAdapter {
    var listener: Listener?
    val isReady: Boolean

    fun load(context: Context)

    fun show()

    interface Listener {
        fun onLoaded()

        fun onFailedToLoad(message: String?)

        fun onShowed()

        fun onFailedToShow(message: String?)

        fun onClicked()

        fun onClosed(completed: Boolean)
    }
}
