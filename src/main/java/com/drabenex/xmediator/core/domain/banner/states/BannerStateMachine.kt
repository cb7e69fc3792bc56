/*
 * Defines the states of a banner (Idle, Loading, Loaded and Destroyed) and which action moves it
 * to which state. Load is accepted again while loading or loaded, so a refresh can start a new
 * load. NoFill and RequestFailed return to Idle, and Destroyed refuses every action.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

internal enum class BannerAction {
    Load, Fill, NoFill, RequestFailed, Destroy
}

internal typealias BannerState = StateMachine.BaseState<BannerAction>

internal object BannerIdleState : BannerState() {
    override fun next(action: BannerAction) = when (action) {
        BannerAction.Load -> BannerLoadingState
        BannerAction.Destroy -> BannerDestroyedState
        else -> null
    }
}

internal object BannerLoadingState : BannerState() {
    override fun next(action: BannerAction) = when (action) {
        // A Load while already loading stays in Loading, and move still runs its block.
        BannerAction.Load -> BannerLoadingState
        BannerAction.Fill -> BannerLoadedState
        BannerAction.NoFill, BannerAction.RequestFailed -> BannerIdleState
        BannerAction.Destroy -> BannerDestroyedState
    }
}

internal object BannerLoadedState : BannerState() {
    override fun next(action: BannerAction) = when (action) {
        BannerAction.Load -> BannerLoadingState
        BannerAction.Destroy -> BannerDestroyedState
        else -> null
    }
}

internal object BannerDestroyedState : BannerState() {
    override fun next(action: BannerAction): BannerState? = null
}

/**
 * The life of a banner: it loads again and again until it is destroyed; a load after that is refused.
 */
internal class BannerStateMachine(private val onLoadRefused: () -> Unit) : StateMachine<BannerAction>(BannerIdleState) {

    fun getState(): BannerState = currentState

    fun fire(action: BannerAction, block: () -> Unit) {
        // Only a refused Load reaches onLoadRefused; any other refused action, such as Fill in
        // Idle, is dropped without notice.
        if (!move(action, block) && action == BannerAction.Load) onLoadRefused()
    }
}
