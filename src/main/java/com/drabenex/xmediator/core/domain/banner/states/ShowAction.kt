/*
 * Represents the show events of a banner adapter as values, so they can be held and later replayed
 * onto a show listener. applyAction maps each event to the matching listener call.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/**
 * A show event of a banner adapter, kept until a listener takes it.
 */
internal sealed class ShowAction {
    object Impression : ShowAction()
    data class FailedToShow(val adapterShowError: AdapterShowError) : ShowAction()
    object Showed : ShowAction()
    object Clicked : ShowAction()
    object Dismissed : ShowAction()
}

internal fun AdapterShowListener.applyAction(action: ShowAction) = when (action) {
    // An Impression is delivered as onNetworkImpression, the impression the network reports
    // itself.
    ShowAction.Impression -> onNetworkImpression()
    is ShowAction.FailedToShow -> onFailedToShow(action.adapterShowError)
    ShowAction.Showed -> onShowed()
    ShowAction.Clicked -> onClicked()
    ShowAction.Dismissed -> onDismissed()
}

/**
 * Copies the list before clearing it, so the caller gets a snapshot of the held items.
 */
internal fun <T> MutableList<T>.cloneAndClear(): List<T> = toList().also { clear() }
