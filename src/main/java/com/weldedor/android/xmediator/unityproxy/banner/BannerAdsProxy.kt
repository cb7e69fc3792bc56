/*
 * Bridges static calls from a Unity caller to XMediatorAds.banner and places each banner's view
 * inside the caller's activity. Each public entry point hands its work to MainThreadExecutor and
 * returns at once, because the work touches views. create makes the banner from an integer size
 * code and attaches its view hidden to the activity, either anchored top or bottom or at an
 * absolute dp offset. setPosition, show and hide later look the same view up by placement id to
 * change its layout or visibility. Layout margins respect display-cutout insets read from the
 * activity stored by the most recent create.
 */
package com.weldedor.android.xmediator.unityproxy.banner

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.annotation.MainThread
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.Banner
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

@Keep
object BannerAdsProxy {

    /**
     * Overwritten by every create, so the last activity wins; it stays uninitialized until the
     * first create runs, which getSafeInsets checks.
     */
    private lateinit var activityRef: WeakReference<Activity>

    /**
     * Integer codes sent by the caller; any position other than POSITION_BOTTOM is laid out at the
     * top.
     */
    private const val POSITION_TOP = 0
    private const val POSITION_BOTTOM = 1
    private const val SIZE_PHONE = 0
    private const val SIZE_TABLET = 1
    private const val SIZE_MREC = 2

    private val mainThreadExecutor: Executor = MainThreadExecutor
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor

    @Keep
    @JvmStatic
    fun addListener(listener: UnityBannerAdsListener) {
        runAsyncOnMainThread {
            // The Unity listener is wrapped together with the background executor before
            // registration.
            XMediatorAds.banner.addListener(BannerAdsBackgroundListener(listener, backgroundThreadExecutor))
        }
    }

    @Keep
    @JvmStatic
    fun load(placementId: String) {
        runAsyncOnMainThread {
            XMediatorAds.banner.load(placementId)
        }
    }

    @Keep
    @JvmStatic
    fun create(activity: Activity, placementId: String, size: Int, position: Int) {
        runAsyncOnMainThread {
            // Stored before attaching so the layout params built in attachBanner read this
            // activity's cutout insets.
            activityRef = WeakReference(activity)
            XMediatorAds.banner.create(placementId, mapToBannerSize(size))
            attachBanner(activity, placementId, position)
        }
    }

    @Keep
    @JvmStatic
    fun create(activity: Activity, placementId: String, size: Int, x: Int, y: Int) {
        runAsyncOnMainThread {
            activityRef = WeakReference(activity)
            XMediatorAds.banner.create(placementId, mapToBannerSize(size))
            attachBanner(activity, placementId, x, y)
        }
    }

    @Keep
    @JvmStatic
    fun setPosition(placementId: String, position: Int) {
        runAsyncOnMainThread {
            XMediatorAds.banner.getView(placementId)?.apply {
                layoutParams = getLayoutParams(position)
                visibility = View.VISIBLE
            }
        }
    }

    @Keep
    @JvmStatic
    fun setPosition(placementId: String, x: Int, y: Int) {
        runAsyncOnMainThread {
            XMediatorAds.banner.getView(placementId)?.apply {
                layoutParams = getLayoutParamsCustom(x, y)
                visibility = View.VISIBLE
            }
        }
    }

    @Keep
    @JvmStatic
    fun show(placementId: String) {
        runAsyncOnMainThread {
            makeBannerVisible(placementId)
        }
    }

    @Keep
    @JvmStatic
    fun show(placementId: String, position: Int) {
        runAsyncOnMainThread {
            setPosition(placementId, position)
            // setPosition queues its layout change as a separate task, so here the view is made
            // visible before its new position is applied.
            makeBannerVisible(placementId)
        }
    }

    @Keep
    @JvmStatic
    fun show(placementId: String, x: Int, y: Int) {
        runAsyncOnMainThread {
            setPosition(placementId, x, y)
            makeBannerVisible(placementId)
        }
    }

    @Keep
    @JvmStatic
    fun hide(placementId: String) {
        runAsyncOnMainThread {
            XMediatorAds.banner.getView(placementId)?.apply {
                visibility = View.GONE
            }
        }
    }

    @MainThread
    private fun makeBannerVisible(placementId: String) {
        XMediatorAds.banner.getView(placementId)?.apply {
            visibility = View.VISIBLE
        }
    }

    @MainThread
    private fun attachBanner(activity: Activity, placementId: String, position: Int) {
        val banner = XMediatorAds.banner.getView(placementId)
        banner?.let {
            // Kept hidden until show is called.
            it.visibility = View.GONE
            // The view is only added when it has no parent, so a repeated create doesn't add it
            // twice; Android throws if a view that already has a parent is added again.
            if (it.parent == null) {
                activity.addContentView(it, getLayoutParams(position))
            }
        }
    }

    @MainThread
    private fun attachBanner(activity: Activity, placementId: String, x: Int, y: Int) {
        val banner = XMediatorAds.banner.getView(placementId)
        banner?.let {
            it.visibility = View.GONE
            if (it.parent == null) {
                activity.addContentView(it, getLayoutParamsCustom(x, y))
            }
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private  fun mapToBannerSize(size: Int): Banner.Size {
        return when (size) {
            SIZE_PHONE -> Banner.Size.Phone
            SIZE_TABLET -> Banner.Size.Tablet
            SIZE_MREC -> Banner.Size.Mrec
            else -> Banner.Size.Phone
        }
    }

    @MainThread
    private fun getLayoutParams(position: Int): FrameLayout.LayoutParams {
        val insets = getSafeInsets()
        return FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = if (position == POSITION_BOTTOM) {
                Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            } else {
                Gravity.CENTER_HORIZONTAL or Gravity.TOP
            }
            // All four margins take the cutout insets. For example, with an 80 px top cutout a top
            // banner starts 80 px down.
            topMargin = insets.top
            leftMargin = insets.left
            rightMargin = insets.right
            bottomMargin = insets.bottom
        }
    }

    @MainThread
    private fun getLayoutParamsCustom(x: Int, y: Int): FrameLayout.LayoutParams {
        val insets = getSafeInsets()
        return FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // x and y are dp offsets from the top-left corner.
            gravity = Gravity.TOP or Gravity.LEFT
            // Conversion uses the system display density and truncates. For example, 10 dp at
            // density 2.75 gives 27.5, which becomes 27 px.
            val xPx = x.toPx().toInt()
            val yPx = y.toPx().toInt()
            // If the left inset is 40 px, a 27 px offset is raised to 40 so the banner clears the
            // cutout.
            leftMargin = safeValue(xPx, insets.left)
            topMargin = safeValue(yPx, insets.top)
            rightMargin = insets.right
            bottomMargin = insets.bottom
        }
    }

    // Display cutout insets of the current activity; zero below API 28 or when unavailable.
    private fun getSafeInsets(): Insets {
        val insets = Insets()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ::activityRef.isInitialized) {
            activityRef.get()?.window?.let { activityWindow ->
                activityWindow.decorView.rootWindowInsets?.displayCutout?.let {
                    insets.top = it.safeInsetTop
                    insets.left = it.safeInsetLeft
                    insets.bottom = it.safeInsetBottom
                    insets.right = it.safeInsetRight
                }
            }
        }
        return insets
    }

    /**
     * Reads the system-wide display metrics, not the activity's own resources.
     */
    private fun Int.toPx(): Float = (this * Resources.getSystem().displayMetrics.density)

    /**
     * Equivalent to max(value, safeInset), so the offset never falls inside the inset.
     */
    private fun safeValue(value: Int, safeInset: Int): Int = if (value < safeInset) safeInset else value

    /**
     * Posts the block to the main-thread executor and returns without waiting for it to run.
     */
    private fun runAsyncOnMainThread(execute: () -> Unit) {
        mainThreadExecutor.execute { execute() }
    }

    /**
     * Mutable so getSafeInsets can fill it in; all fields default to zero when no cutout is found.
     */
    private data class Insets(var top: Int = 0, var bottom: Int = 0, var left: Int = 0, var right: Int = 0)
}
