/*
 * Keeps one container view sized to the banner and swaps the loaded adapter's view into it. The
 * container is built on construction, with its size converted to pixels by screen density. After
 * destroy the container is null, so getView returns null and inflate does nothing.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * Holds the banner's view and puts the loaded network's view in it.
 */
internal interface EmbeddableInflater {
    fun getView(): ViewVisibilityFrameLayout?

    fun inflate(adapter: Embeddable)

    fun destroy()
}

internal class EmbeddableInflaterDefault(context: Context, bannerSize: Banner.Size) : EmbeddableInflater {
    private var container: ViewVisibilityFrameLayout? = ViewVisibilityFrameLayout(context).apply {
        val density = context.resources.displayMetrics.density
        // Example: a 320 by 50 size at density 2.0 gives 640 by 100 pixels; toInt drops any
        // fraction.
        layoutParams = ViewGroup.LayoutParams((bannerSize.width * density).toInt(), (bannerSize.height * density).toInt())
        if (XMediatorToggles.isBannerBlockDescendantsFocusabilityEnabled()) {
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
    }

    override fun getView(): ViewVisibilityFrameLayout? = container

    override fun inflate(adapter: Embeddable) {
        val container = container ?: return
        val adView = adapter.view ?: return
        (adView.parent as? ViewGroup)?.removeView(adView)
        // Clears the container so only the newest ad view stays in it.
        container.removeAllViews()
        container.addView(adView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    override fun destroy() {
        container?.removeAllViews()
        container = null
    }
}
