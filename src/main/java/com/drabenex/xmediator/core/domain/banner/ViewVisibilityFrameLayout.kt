/*
 * Keeps a StateFlow that reads Shown only while the layout is attached to a window and isShown is
 * true, and Hidden otherwise. Attach, detach, visibility changes and setting a hierarchy listener
 * each recompute the value and push it to the flow.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Frame layout that reports through a StateFlow whether it is attached to a window and shown.
 */
internal class ViewVisibilityFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var attached: Boolean = false

    /**
     * Starts as Hidden, because attached is still false when this initializer runs.
     */
    private val mutableStateFlow = MutableStateFlow(currentVisibility)
    val viewVisibilityStateFlow: StateFlow<ViewVisibility> = mutableStateFlow.asStateFlow()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        emitVisibility()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        emitVisibility()
    }

    /**
     * Also called when an ancestor's visibility changes, which affects isShown.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        emitVisibility()
    }

    override fun setOnHierarchyChangeListener(listener: ViewGroup.OnHierarchyChangeListener?) {
        super.setOnHierarchyChangeListener(listener)
        emitVisibility()
    }

    private fun emitVisibility() {
        // tryEmit never fails on a StateFlow, and a value equal to the current one reaches no
        // collector again.
        mutableStateFlow.tryEmit(currentVisibility)
    }

    private val currentVisibility
        get() = if (attached && isShown) {
            ViewVisibility.Shown
        } else {
            ViewVisibility.Hidden
        }
}
