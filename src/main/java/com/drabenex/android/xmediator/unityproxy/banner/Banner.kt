/*
 * Wraps a mediation SDK banner so callers can create, load, place, show, hide and destroy it on an
 * activity, with SDK events passed on to a listener. Every public call is handed to the
 * main-thread executor, and every SDK listener callback is handed to the background executor. The
 * stored position, custom x/y, hidden flag and destroyed flag are read by the layoutParams getter,
 * which combines them with display-cutout insets. updatePosition applies those params, and a
 * root-view layout listener reapplies them when the root view's bounds change. A create overload
 * must run first, because banner and activityRef are lateinit.
 */
package com.drabenex.android.xmediator.unityproxy.banner

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.view.DisplayCutout
import android.view.Gravity
import android.view.View
import android.view.View.OnLayoutChangeListener
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.Banner.Size
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class Banner(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {

    /**
     * Pixel margins that default to zero, so callers fall back to no margins when cutout data is
     * unavailable.
     */
    private data class Insets(var top: Int = 0, var bottom: Int = 0, var left: Int = 0, var right: Int = 0)

    /**
     * Registered as the SDK banner listener. Each callback wraps this adapter and its arguments in
     * a closure and passes it to runOnBackgroundThread.
     */
    inner class BackgroundBannerListener(internal val listener: UnityBannerListener) :
        com.drabenex.xmediator.core.api.Banner.Listener {

        override fun onNetworkImpression(loadResult: LoadResult) =
            runOnBackgroundThread(
                BannerBackgroundBannerListenerOnNetworkImpressionClosure(this, loadResult)
            )

        override fun onImpression(impressionData: ImpressionData) =
            runOnBackgroundThread(
                BannerBackgroundBannerListenerOnImpressionClosure(this, impressionData)
            )

        override fun onPrebiddingFinished(result: PrebiddingResults) =
            runOnBackgroundThread(
                BannerBackgroundBannerListenerOnPrebiddingFinishedClosure(this, result)
            )

        override fun onLoaded(loadResult: LoadResult) =
            runOnBackgroundThread(
                BannerBackgroundBannerListenerOnLoadedClosure(this, loadResult)
            )

        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) =
            runOnBackgroundThread(
                BannerBackgroundBannerListenerOnFailedToLoadClosure(this, loadError, loadResult)
            )

        override fun onFailedToShow(showError: ShowError) =
            runOnBackgroundThread(BannerBackgroundBannerListenerOnFailedToShowClosure(this, showError))

        override fun onShowed() = runOnBackgroundThread(BannerBackgroundBannerListenerOnShowedClosure(this))

        override fun onClicked() = runOnBackgroundThread(BannerBackgroundBannerListenerOnClickedClosure(this))

        override fun onDismissed() = runOnBackgroundThread(BannerBackgroundBannerListenerOnDismissedClosure(this))
    }

    internal lateinit var banner: com.drabenex.xmediator.core.api.Banner
    /**
     * Holds one of the POSITION_ constants. Any value other than POSITION_CUSTOM or
     * POSITION_BOTTOM is laid out like POSITION_TOP.
     */
    internal var position = POSITION_TOP
    /**
     * While true, root layout changes leave the banner's params alone. Every show overload and
     * create clear it.
     */
    internal var hidden = false

    /**
     * Offsets in dp, converted by toPx. They matter only when position is POSITION_CUSTOM.
     */
    private var x = 0
    private var y = 0
    private lateinit var activityRef: WeakReference<Activity>
    /**
     * Set once by destroy. setPosition, the show and hide calls, a repeated destroy and the layout
     * listener all return early once it is set.
     */
    private val destroyed = AtomicBoolean(false)

    // Re-applies the banner layout whenever the root view's bounds change
    private val layoutChangeListener = OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        if (destroyed.get()) return@OnLayoutChangeListener

        // Skipping unchanged bounds avoids reassigning layout params, which would request another
        // layout with nothing to change.
        if (left == oldLeft && right == oldRight && bottom == oldBottom && top == oldTop)
            return@OnLayoutChangeListener

        if (!hidden)
            updatePosition()
    }

    /**
     * Lays the banner out at the top or bottom and clears any earlier custom offsets. The view is
     * added with params built from this fresh state.
     */
    fun create(
        activity: Activity,
        placementId: String,
        size: Int,
        position: Int,
        test: Boolean,
        verbose: Boolean,
        bannerListener: UnityBannerListener
    ) = runOnUiThread {
        this.position = position
        x = 0
        y = 0
        hidden = false

        val bannerSize = mapToBannerSize(size)

        banner = com.drabenex.xmediator.core.api.Banner.create(
            activity,
            placementId,
            bannerSize,
            test,
            verbose
        ).also {
            it.listener = BackgroundBannerListener(bannerListener)
            // The banner starts GONE, so nothing is visible until show is called.
            it.view.visibility = View.GONE
        }
        // Must be assigned before addContentView. The layoutParams getter reads activityRef
        // through safeInsets on API 28 and above.
        activityRef = WeakReference(activity)

        activity.addContentView(banner.view, layoutParams)

        // Listening on the root view lets rotation or window resizes recompute cutout margins.
        activity.window.decorView.rootView.addOnLayoutChangeListener(layoutChangeListener)
    }


    /**
     * Same flow as the other create, but it places the banner at custom x/y given in dp.
     */
    fun create(
        activity: Activity,
        placementId: String,
        size: Int,
        x: Int,
        y: Int,
        test: Boolean,
        verbose: Boolean,
        bannerListener: UnityBannerListener
    ) = runOnUiThread {
        position = POSITION_CUSTOM
        this.x = x
        this.y = y
        hidden = false

        val bannerSize = mapToBannerSize(size)
        banner = com.drabenex.xmediator.core.api.Banner.create(
            activity,
            placementId,
            bannerSize,
            test,
            verbose
        ).also { it.listener = BackgroundBannerListener(bannerListener) }
            .also { it.view.visibility = View.GONE }

        activityRef = WeakReference(activity)

        activity.addContentView(banner.view, layoutParams)

        activity.window.decorView.rootView.addOnLayoutChangeListener(layoutChangeListener)
    }

    /**
     * Unknown codes fall back to Phone, so a size of 5 maps to Size.Phone.
     */
    private fun mapToBannerSize(size: Int) = when (size) {
        SIZE_PHONE -> Size.Phone
        SIZE_TABLET -> Size.Tablet
        SIZE_MREC -> Size.Mrec
        else -> Size.Phone
    }

    fun load(customProperties: CustomPropertiesDto?) = runOnUiThread(BannerLoadClosure(customProperties, this))

    /**
     * Switches to custom placement and relayouts even while hidden. Visibility and the hidden flag
     * are left unchanged.
     */
    fun setPosition(x: Int, y: Int) = runOnUiThread {
        if (destroyed.get()) return@runOnUiThread

        position = POSITION_CUSTOM
        this.x = x
        this.y = y
        updatePosition()
    }

    /**
     * Keeps the stored position and custom offsets, so the banner reappears where it was last
     * placed.
     */
    fun show() = runOnUiThread {
        if (destroyed.get()) return@runOnUiThread

        hidden = false
        banner.view.visibility = View.VISIBLE
        updatePosition()
    }

    fun show(position: Int) = runOnUiThread {
        if (destroyed.get()) return@runOnUiThread

        this.position = position
        hidden = false
        banner.view.visibility = View.VISIBLE
        updatePosition()
    }

    fun show(x: Int, y: Int) = runOnUiThread {
        if (destroyed.get()) return@runOnUiThread

        position = POSITION_CUSTOM
        this.x = x
        this.y = y
        hidden = false
        banner.view.visibility = View.VISIBLE
        updatePosition()
    }

    /**
     * The view stays attached, and only its visibility and the flag change, so a later show can
     * restore it.
     */
    fun hide() = runOnUiThread {
        if (destroyed.get()) return@runOnUiThread

        hidden = true
        banner.view.visibility = View.GONE
    }

    /**
     * Detaches the view and the layout listener before marking the banner destroyed, then destroys
     * the SDK banner. A second call does nothing.
     */
    fun destroy() = runOnUiThread {
        if (destroyed.get()) return@runOnUiThread

        val view = banner.view
        (view.parent as? ViewGroup)?.removeView(view)
        // activityRef is weak, so if the activity is already collected, listener removal is
        // skipped.
        activityRef.get()?.window?.decorView?.rootView?.removeOnLayoutChangeListener(layoutChangeListener)
        destroyed.set(true)
        banner.destroy()
    }

    private fun updatePosition() {
        banner.view.layoutParams = layoutParams
    }

    /**
     * Builds new params on each read from the current position, offsets and cutout insets.
     */
    private val layoutParams: FrameLayout.LayoutParams
        @SuppressLint("RtlHardcoded")
        get() {
            val insets = safeInsets
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )

            // Custom placement anchors to the top-left and keeps the offset out of the cutout. For
            // example, x = 10 dp at density 2.75 gives 27.5, truncated to 27 px. With a left inset
            // of 80, leftMargin becomes 80.
            if (position == POSITION_CUSTOM) {
                params.gravity = Gravity.TOP or Gravity.LEFT
                var leftMargin = x.toPx().toInt()
                var topMargin = y.toPx().toInt()
                if (leftMargin < insets.left)
                    leftMargin = insets.left
                if (topMargin < insets.top)
                    topMargin = insets.top
                params.leftMargin = leftMargin
                params.topMargin = topMargin
                // Right and bottom margins always take the insets, whatever the offsets.
                params.rightMargin = insets.right
                params.bottomMargin = insets.bottom

                return params
            }

            // POSITION_TOP and any unrecognised value both take the top-centre branch.
            params.gravity = if (position == POSITION_BOTTOM) {
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            } else {
                Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
            // All four insets apply as margins, so a centred banner stays clear of a top or bottom
            // notch.
            params.topMargin = insets.top
            params.leftMargin = insets.left
            params.rightMargin = insets.right
            params.bottomMargin = insets.bottom

            return params
        }

    /**
     * Scales by the system display density, not the activity's resources. Callers truncate the
     * result with toInt.
     */
    private fun Int.toPx() = (this * Resources.getSystem().displayMetrics.density)

    /**
     * Whether the closure runs at once or later is up to the supplied executor.
     */
    private fun runOnUiThread(closure: () -> Unit) {
        mainThreadExecutor.execute { closure.invoke() }
    }

    private fun runOnBackgroundThread(closure: () -> Unit) {
        backgroundThreadExecutor.execute { closure.invoke() }
    }

    private val safeInsets: Insets
        get() {
            val insets = Insets()
            // DisplayCutout exists only from API 28 (P), so older devices get zero insets.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return insets

            val activity = activityRef.get() ?: return insets

            val bannerWindow: Window? = activity.window
            // rootWindowInsets is null until the decor view is attached, and then the zero insets
            // are returned.
            val windowInsets = bannerWindow?.decorView?.rootWindowInsets ?: return insets
            val cutout: DisplayCutout = windowInsets.displayCutout ?: return insets

            insets.top = cutout.safeInsetTop
            insets.left = cutout.safeInsetLeft
            insets.bottom = cutout.safeInsetBottom
            insets.right = cutout.safeInsetRight
            return insets
        }

    /**
     * Integer codes taken by create, show and mapToBannerSize in place of enums.
     */
    companion object {
        const val POSITION_TOP = 0
        const val POSITION_BOTTOM = 1
        const val POSITION_CUSTOM = 2

        const val SIZE_PHONE = 0
        const val SIZE_TABLET = 1
        const val SIZE_MREC = 2
    }
}
