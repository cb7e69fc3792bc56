package com.drabenex.xmediator.core.domain

/**
 * A state machine: each state tells which state an action leads to, or refuses it.
 */
internal abstract class StateMachine<A>(initialState: BaseState<A>) {

    abstract class BaseState<A> {
        // The next state, or null when the action is not allowed in this state
        abstract fun next(action: A): BaseState<A>?

        override fun toString(): String = javaClass.simpleName
    }

    protected var currentState: BaseState<A> = initialState

    // Moves to the next state and runs the block when the action is allowed; returns whether it was
    protected fun move(action: A, block: () -> Unit): Boolean {
        val next = currentState.next(action) ?: return false
        currentState = next
        block()
        return true
    }
}
