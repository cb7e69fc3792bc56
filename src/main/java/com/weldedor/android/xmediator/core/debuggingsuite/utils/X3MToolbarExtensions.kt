/*
 * Adds an ad inspector button to the toolbar, but only when the toggle is on. Tapping it opens the
 * Google ad inspector by reflection and hands over a callback that resets the file-level click
 * counter.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.utils

import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite

private const val INITIAL_VALUE = 0
private var clickCounter = 0

fun X3MToolbar.addLaunchInspectorAction() {
    // Returning before buttons is called leaves the toolbar without the inspector button.
    if (!XMediatorToggles.isMetaViaAdMobDebugEnabled()) {
        return
    }
    buttons {
        button {
            id = com.drabenex.xmediator.core.R.id.button_ad_inspector
            icon = com.drabenex.xmediator.core.R.drawable.com_weldedor_drawable_ad_inspector
            contentDescription = com.drabenex.xmediator.core.R.string.com_weldedor_string_cd_ad_inspector
            action = {
                openGoogleAdInspector(this@addLaunchInspectorAction)
            }
        }
    }
}

/**
 * Invoked via reflection, as the ad inspector lives in the Google Ads mediation module.
 */
private fun openGoogleAdInspector(view: View) {
    try {
        // The call is found by name with a Context and Runnable signature and invoked with a null
        // receiver, so it must be static; any lookup or invocation failure lands in the catch.
        Class.forName("com.drabenex.xmediator.mediation.google_ads.utils.AdInspectorUtilsKt")
            .getMethod(
                "openAdInspector", Context::class.java, Runnable::class.java
            )
            .invoke(null, view.context, resetCounter())
    } catch (e: Exception) {
        // A failure is only logged, so a tap never throws out of the button action.
        XMediatorLogger.warning(Category.debuggingSuite) { "Couldn't open Google AdInspector: ${e.message}" }
    }
}

/**
 * Each call makes a new Runnable that, when run, sets the shared clickCounter back to
 * INITIAL_VALUE.
 */
private fun resetCounter(): Runnable = Runnable { clickCounter = INITIAL_VALUE }
