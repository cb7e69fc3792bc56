/*
 * Two callback contracts that an ad adapter reports through. One covers the outcome of a load, and
 * the other covers the events that follow a request to show.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

interface LoadableListener {
    /**
     * creativeId defaults to null, so an adapter that has no creative id can call onLoaded() with
     * no arguments.
     */
    fun onLoaded(creativeId: String? = null)

    fun onFailedToLoad(loadError: AdapterLoadError)
}

interface AdapterShowListener {
    fun onShowed()

    fun onFailedToShow(adapterShowError: AdapterShowError)

    fun onClicked()

    fun onDismissed()

    fun onNetworkImpression()
}
