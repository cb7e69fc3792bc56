/*
 * Shows a launcher button that slides in from the right edge of an activity's window, stays for a
 * while, then slides out and is removed. showIn inflates and attaches the button, and after layout
 * it starts the entry animation. When that animation ends, a coroutine waits on a background
 * dispatcher, then switches to the main thread for the exit animation. A tap runs the caller's
 * callback and removes the button at once. The companion's isExecuting flag is shared by every
 * instance and makes showIn return early until a button actually leaves its parent.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.drabenex.xmediator.core.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FloatingButton {

    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    internal fun showIn(
        activity: Activity,
        onClick: () -> Unit,
    ) {
        // Activities whose class lives under the debugging suite's package never get the button.
        if (isADebuggingSuiteActivity(activity)) return
        if (isExecuting.get()) return
        // Raised here and cleared only in removeView, so later calls stop at the check above until
        // then.
        isExecuting.set(true)

        // The content view's root is the window's top-level view, so the button is drawn over the
        // whole activity layout.
        val viewGroup: ViewGroup =
            activity.findViewById<ViewGroup>(android.R.id.content).rootView as ViewGroup
        val button =
            LayoutInflater
                .from(activity)
                .inflate(R.layout.com_weldedor_layout_button_debugger_launch, viewGroup, false)

        button.setOnClickListener {
            onClick()
            removeView(viewGroup, button)
        }

        // Kept hidden until the slide starts, so it does not flash at its resting place first.
        button.visibility = View.INVISIBLE
        val params =
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                // With centre-vertical gravity the margin pushes the button below centre, e.g. 500
                // px on a 2000 px tall root.
                topMargin = viewGroup.height / 4
            }
        viewGroup.addView(button, params)

        // Width is zero until layout, so the animation waits for the posted callback.
        button.post {
            val translationX =
                ObjectAnimator.ofFloat(button, "translationX", button.width.toFloat(), 0f)
            translationX.duration = ANIMATION_DURATION
            translationX.interpolator = DecelerateInterpolator()
            translationX.addListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        button.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        runCloseTimeOut(viewGroup, button)
                    }
                },
            )
            translationX.start()
        }
    }

    private fun isADebuggingSuiteActivity(activity: Activity) =
        activity.javaClass.name.startsWith("com.weldedor.android.xmediator.core.debuggingsuite")

    private fun runCloseTimeOut(viewGroup: ViewGroup, button: View) {
        coroutineScope.launch {
            delay(CLOSE_WIDGET_TIMEOUT)
            // The delay runs on the default dispatcher, but views may only be animated on the main
            // thread.
            withContext(Dispatchers.Main) {
                val translationX = ObjectAnimator.ofFloat(button, "translationX", 0f, button.width.toFloat())
                translationX.duration = ANIMATION_DURATION
                translationX.interpolator = AccelerateInterpolator()
                translationX.addListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            removeView(viewGroup, button)
                        }
                    },
                )
                translationX.start()
            }
        }
    }

    // Only the button still on screen frees the way for the next one; a tapped button's close timer does not
    private fun removeView(viewGroup: ViewGroup, button: View) {
        if (button.parent == null) return
        viewGroup.removeView(button)
        isExecuting.set(false)
    }

    private companion object {
        /**
         * Both values are in milliseconds.
         */
        private const val CLOSE_WIDGET_TIMEOUT = 5000L
        private const val ANIMATION_DURATION = 300L
        private val isExecuting = AtomicBoolean(false)
    }

}
