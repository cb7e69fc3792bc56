/*
 * The life of a fullscreen ad. Each state object maps an action to the next state, or to null to
 * refuse it. FullscreenStateMachine starts in IdleState and hands every action to move; when move
 * returns false, a refused Load or Show is reported through one of four callbacks. Destroy is
 * accepted from every state except DestroyedState, which accepts nothing.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal enum class FullscreenAction {
    /**
     * Fill, NoFill and RequestFailed end a load, and FailedToShow and Dismissed end a show.
     */
    Load, Show, FailedToShow, Destroy, Fill, NoFill, RequestFailed, Dismissed
}

internal typealias FullscreenState = StateMachine.BaseState<FullscreenAction>

/**
 * The normal path is Idle, Load to Loading, Fill to Loaded, Show to Showing, Dismissed to Used.
 */
internal object IdleState : FullscreenState() {
    override fun next(action: FullscreenAction) = when (action) {
        FullscreenAction.Load -> LoadingState
        FullscreenAction.Destroy -> DestroyedState
        else -> null
    }
}

internal object LoadingState : FullscreenState() {
    override fun next(action: FullscreenAction) = when (action) {
        FullscreenAction.Fill -> LoadedState
        // A no-fill and a failed request both lead to FailedState.
        FullscreenAction.NoFill, FullscreenAction.RequestFailed -> FailedState
        FullscreenAction.Destroy -> DestroyedState
        else -> null
    }
}

internal object LoadedState : FullscreenState() {
    override fun next(action: FullscreenAction) = when (action) {
        FullscreenAction.Show -> ShowingState
        FullscreenAction.Destroy -> DestroyedState
        else -> null
    }
}

internal object ShowingState : FullscreenState() {
    override fun next(action: FullscreenAction) = when (action) {
        // A failed show uses up the ad just as a dismissal does.
        FullscreenAction.FailedToShow, FullscreenAction.Dismissed -> UsedState
        FullscreenAction.Destroy -> DestroyedState
        else -> null
    }
}

// A load that did not fill; the relaxed state machine lets the ad load again
internal object FailedState : FullscreenState() {
    override fun next(action: FullscreenAction) = when (action) {
        // The toggle is read on every Load, so a change takes effect on the next attempt. With the
        // toggle off, a failed ad cannot load again.
        FullscreenAction.Load -> if (XMediatorToggles.getFullscreenRelaxedStateMachineEnabled()) LoadingState else null
        FullscreenAction.Destroy -> DestroyedState
        else -> null
    }
}

internal object UsedState : FullscreenState() {
    /**
     * A used ad accepts only Destroy.
     */
    override fun next(action: FullscreenAction) = if (action == FullscreenAction.Destroy) DestroyedState else null
}

internal object DestroyedState : FullscreenState() {
    /**
     * Terminal state: every action is refused.
     */
    override fun next(action: FullscreenAction): FullscreenState? = null
}

/**
 * The life of an interstitial or rewarded ad, which is used once. A refused load or show is reported
 * through the callback that fits the state.
 */
internal class FullscreenStateMachine(
    private val onLoadUsed: () -> Unit,
    private val onShowUsed: () -> Unit,
    private val onShowNotRequested: () -> Unit,
    private val onShowLoading: () -> Unit,
) : StateMachine<FullscreenAction>(IdleState) {

    /**
     * A read-only view of the base class's current state.
     */
    val state: FullscreenState
        get() = currentState

    fun process(action: FullscreenAction, block: () -> Unit) {
        if (move(action, block)) return
        when (action) {
            // A refused Load while loading or loaded is silently ignored. It calls onLoadUsed in
            // Showing, Used and Destroyed, and in Failed when the relaxed toggle is off.
            FullscreenAction.Load -> if (currentState != LoadingState && currentState != LoadedState) onLoadUsed()
            // Show is accepted only in Loaded. Other refused actions, such as Fill in Idle, are
            // dropped with no callback.
            FullscreenAction.Show -> when (currentState) {
                IdleState, FailedState -> onShowNotRequested()
                LoadingState -> onShowLoading()
                else -> onShowUsed()
            }
            else -> Unit
        }
    }
}
