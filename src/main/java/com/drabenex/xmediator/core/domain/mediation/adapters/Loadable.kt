/*
 * The two roles an ad adapter plays: something that loads and is destroyed, reporting through a
 * load listener, and something that shows, reporting through a show listener.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

interface Loadable {
    var loadListener: LoadableListener?

    fun load()

    fun destroy()
}

interface Showable {
    var showListener: AdapterShowListener?
}
